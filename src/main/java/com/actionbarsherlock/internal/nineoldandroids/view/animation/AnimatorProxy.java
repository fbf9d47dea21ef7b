package com.actionbarsherlock.internal.nineoldandroids.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Fakes rotation, scale, translation and alpha on a view with a zero-length Animation whose result
 * is kept after it ends.
 */
public final class AnimatorProxy extends Animation {

    // True below API level 11
    public final static boolean NEEDS_PROXY = Integer.valueOf(Build.VERSION.SDK) < 11;

    // One instance is kept per view
    private final static WeakHashMap<View, AnimatorProxy> PROXIES = new WeakHashMap<View, AnimatorProxy>();

    // The transformed view
    private final WeakReference<View> mView;

    // Rotation around x, y and z
    private float mRotationX;
    private float mRotationY;
    private float mRotationZ;
    // Translation on x and y
    private float mTranslationX;
    private float mTranslationY;
    // Scale on x and y
    private float mScaleX;
    private float mScaleY;
    // Pivot point, used only when mHasPivot is set
    private float mPivotX;
    private float mPivotY;
    private boolean mHasPivot;
    // Alpha
    private float mAlpha;

    // Bounds before the last change
    private final RectF mBefore;
    // Bounds after the last change
    private final RectF mAfter;
    private final Matrix mTempMatrix;
    private final Camera mCamera;

    private AnimatorProxy(final View holder) {
        this.mCamera = new Camera();
        this.mAlpha = 1.0f;
        this.mScaleX = 1.0f;
        this.mScaleY = 1.0f;
        this.mBefore = new RectF();
        this.mAfter = new RectF();
        this.mTempMatrix = new Matrix();

        // Zero duration with fill-after makes the transform apply at once and stay in effect.
        setDuration(0);
        setFillAfter(true);
        holder.setAnimation(this);
        this.mView = new WeakReference<View>(holder);
    }

    public static AnimatorProxy wrap(final View view) {
        AnimatorProxy helper = PROXIES.get(view);
        // A cached helper is reused only while it is still the view's animation; if something
        // replaced it, a new one is attached.
        if (helper == null || helper != view.getAnimation()) {
            helper = new AnimatorProxy(view);
            PROXIES.put(view, helper);
        }
        return helper;
    }

    private void prepareForUpdate() {
        final View v = mView.get();
        if (v != null) {
            computeRect(mBefore, v);
        }
    }

    /**
     * Duration is 0, so interpolatedTime is ignored and the current alpha and matrix are always
     * applied.
     */
    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        final View v = mView.get();
        if (v != null) {
            t.setAlpha(mAlpha);
            transformMatrix(t.getMatrix(), v);
        }
    }

    public void setScaleY(float scaleY) {
        if (this.mScaleY != scaleY) {
            // Old bounds are captured before the change so invalidateAfterUpdate() can redraw the union of old and new
            // areas; without it the old area keeps stale pixels.
            prepareForUpdate();
            this.mScaleY = scaleY;
            invalidateAfterUpdate();
        }
    }

    public void setTranslationX(float translationX) {
        if (this.mTranslationX != translationX) {
            prepareForUpdate();
            this.mTranslationX = translationX;
            invalidateAfterUpdate();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.mTranslationY != translationY) {
            prepareForUpdate();
            this.mTranslationY = translationY;
            invalidateAfterUpdate();
        }
    }

    // Invalidates the parent over the old and new bounds
    private void invalidateAfterUpdate() {
        final View v = mView.get();
        if (v == null) {
            return;
        }
        final View parent = (View) v.getParent();
        if (parent == null) {
            return;
        }
        // Re-attaches itself in case the view's animation was cleared since the last change.
        v.setAnimation(this);

        final RectF rect = mAfter;
        computeRect(rect, v);
        rect.union(mBefore);

        // Floor and ceil round outward so partly covered pixels are redrawn too.
        parent.invalidate((int) Math.floor(rect.left), (int) Math.floor(rect.top), (int) Math.ceil(rect.right),
                (int) Math.ceil(rect.bottom));
    }

    public float getAlpha() {
        return mAlpha;
    }

    public float getTranslationX() {
        return mTranslationX;
    }

    public float getTranslationY() {
        return mTranslationY;
    }

    /**
     * Alpha does not move the bounds, so invalidating the view itself is enough.
     */
    public void setAlpha(final float alpha) {
        if (this.mAlpha != alpha) {
            this.mAlpha = alpha;
            final View v = mView.get();
            if (v != null) {
                v.invalidate();
            }
        }
    }

    /**
     * Computes the view's transformed bounds in the parent's coordinates.
     */
    private void computeRect(final RectF bounds, final View v) {
        bounds.set(0, 0, v.getWidth(), v.getHeight());
        final Matrix matrix = this.mTempMatrix;
        matrix.reset();
        transformMatrix(matrix, v);
        matrix.mapRect(bounds);
        bounds.offset(v.getLeft(), v.getTop());
        // Keeps left <= right and top <= bottom before the rect is used for invalidation.
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    // Builds rotation, scale and translation into the given matrix
    private void transformMatrix(final Matrix matrix, final View v) {
        final float w = v.getWidth();
        final float h = v.getHeight();
        final boolean hasPivot = this.mHasPivot;
        final float pX = hasPivot ? this.mPivotX : w / 2.0f;
        final float pY = hasPivot ? this.mPivotY : h / 2.0f;
        final float rX = this.mRotationX;
        final float rY = this.mRotationY;
        final float rZ = this.mRotationZ;
        // Camera rotates about the origin; the pre and post translations move the pivot there and
        // back. The pivot is the view centre unless mHasPivot is set.
        if (rX != 0 || rY != 0 || rZ != 0) {
            final Camera c = this.mCamera;
            c.save();
            c.rotateX(rX);
            c.rotateY(rY);
            c.rotateZ(-rZ);
            c.getMatrix(matrix);
            c.restore();
            matrix.preTranslate(-pX, -pY);
            matrix.postTranslate(pX, pY);
        }

        final float sX = this.mScaleX;
        final float sY = this.mScaleY;
        if (sX != 1.0f || sY != 1.0f) {
            // Scaling is centred on the view, not the pivot: w=100, sX=1.5 gives scaleDiffX=50 and
            // a 25 px shift left, so it grows evenly on both sides.
            final float scaleDiffX = sX * w - w;
            final float scaleDiffY = sY * h - h;
            matrix.postScale(sX, sY);
            matrix.postTranslate(-(scaleDiffX / 2), -(scaleDiffY / 2));
        }

        // Translation comes last so it is neither scaled nor rotated.
        matrix.postTranslate(this.mTranslationX, this.mTranslationY);
    }

    @Override
    public void reset() {
        // Do nothing
    }
}
