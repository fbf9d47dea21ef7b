package com.actionbarsherlock.internal.nineoldandroids.view.b;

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
public final class a_2 extends Animation {

    // True below API level 11
    public final static boolean r = Integer.valueOf(Build.VERSION.SDK) < 11;

    // One instance is kept per view
    private final static WeakHashMap<View, a_2> s = new WeakHashMap<View, a_2>();

    // The transformed view
    private final WeakReference<View> b;

    // Rotation around x, y and z
    private float h;
    private float i;
    private float j;
    // Translation on x and y
    private float m;
    private float n;
    // Scale on x and y
    private float k;
    private float l;
    // Pivot point, used only when d is set
    private float f;
    private float g;
    private boolean d;
    // Alpha
    private float e;

    // Bounds before the last change
    private final RectF o;
    // Bounds after the last change
    private final RectF p;
    private final Matrix q;
    private final Camera c;

    private a_2(final View holder) {
        this.c = new Camera();
        this.e = 1.0f;
        this.k = 1.0f;
        this.l = 1.0f;
        this.o = new RectF();
        this.p = new RectF();
        this.q = new Matrix();

        // Zero duration with fill-after makes the transform apply at once and stay in effect.
        setDuration(0);
        setFillAfter(true);
        holder.setAnimation(this);
        this.b = new WeakReference<View>(holder);
    }

    public static a_2 a(final View view) {
        a_2 helper = s.get(view);
        // A cached helper is reused only while it is still the view's animation; if something
        // replaced it, a new one is attached.
        if (helper == null || helper != view.getAnimation()) {
            helper = new a_2(view);
            s.put(view, helper);
        }
        return helper;
    }

    private void e() {
        final View v = b.get();
        if (v != null) {
            a(o, v);
        }
    }

    /**
     * Duration is 0, so interpolatedTime is ignored and the current alpha and matrix are always
     * applied.
     */
    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        final View v = b.get();
        if (v != null) {
            t.setAlpha(e);
            a(t.getMatrix(), v);
        }
    }

    public void b(float scaleY) {
        if (this.l != scaleY) {
            // Old bounds are captured before the change so d() can redraw the union of old and new
            // areas; without it the old area keeps stale pixels.
            e();
            this.l = scaleY;
            d();
        }
    }

    public void c(float translationX) {
        if (this.m != translationX) {
            e();
            this.m = translationX;
            d();
        }
    }

    public void d(float translationY) {
        if (this.n != translationY) {
            e();
            this.n = translationY;
            d();
        }
    }

    // Invalidates the parent over the old and new bounds
    private void d() {
        final View v = b.get();
        if (v == null) {
            return;
        }
        final View parent = (View) v.getParent();
        if (parent == null) {
            return;
        }
        // Re-attaches itself in case the view's animation was cleared since the last change.
        v.setAnimation(this);

        final RectF rect = p;
        a(rect, v);
        rect.union(o);

        // Floor and ceil round outward so partly covered pixels are redrawn too.
        parent.invalidate((int) Math.floor(rect.left), (int) Math.floor(rect.top), (int) Math.ceil(rect.right),
                (int) Math.ceil(rect.bottom));
    }

    public float a() {
        return e;
    }

    public float b() {
        return m;
    }

    public float c() {
        return n;
    }

    /**
     * Alpha does not move the bounds, so invalidating the view itself is enough.
     */
    public void a(final float alpha) {
        if (this.e != alpha) {
            this.e = alpha;
            final View v = b.get();
            if (v != null) {
                v.invalidate();
            }
        }
    }

    /**
     * Computes the view's transformed bounds in the parent's coordinates.
     */
    private void a(final RectF bounds, final View v) {
        bounds.set(0, 0, v.getWidth(), v.getHeight());
        final Matrix matrix = this.q;
        matrix.reset();
        a(matrix, v);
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
    private void a(final Matrix matrix, final View v) {
        final float w = v.getWidth();
        final float h = v.getHeight();
        final boolean hasPivot = this.d;
        final float pX = hasPivot ? this.f : w / 2.0f;
        final float pY = hasPivot ? this.g : h / 2.0f;
        final float rX = this.h;
        final float rY = this.i;
        final float rZ = this.j;
        // Camera rotates about the origin; the pre and post translations move the pivot there and
        // back. The pivot is the view centre unless d is set.
        if (rX != 0 || rY != 0 || rZ != 0) {
            final Camera c = this.c;
            c.save();
            c.rotateX(rX);
            c.rotateY(rY);
            c.rotateZ(-rZ);
            c.getMatrix(matrix);
            c.restore();
            matrix.preTranslate(-pX, -pY);
            matrix.postTranslate(pX, pY);
        }

        final float sX = this.k;
        final float sY = this.l;
        if (sX != 1.0f || sY != 1.0f) {
            // Scaling is centred on the view, not the pivot: w=100, sX=1.5 gives scaleDiffX=50 and
            // a 25 px shift left, so it grows evenly on both sides.
            final float scaleDiffX = sX * w - w;
            final float scaleDiffY = sY * h - h;
            matrix.postScale(sX, sY);
            matrix.postTranslate(-(scaleDiffX / 2), -(scaleDiffY / 2));
        }

        // Translation comes last so it is neither scaled nor rotated.
        matrix.postTranslate(this.m, this.n);
    }

    @Override
    public void reset() {
        // Do nothing
    }
}
