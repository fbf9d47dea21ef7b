package com.galsaza.utils.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.utils.pickview.model.PickItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scrolling picker. The selected item is drawn in the middle at the largest text size;
 * up to SIDE_ROWS items above and below get smaller and fainter towards the edges. Dragging moves
 * the list; on release it settles on the item in the middle and the listener is told.
 */
public class PickerScrollView extends View {
    /** Items shown above and below the selected one. */
    private static final int SIDE_ROWS = 2;

    private List<PickItem> mDataList = new ArrayList<PickItem>();
    private int mCurrentSelected = 0;
    private float mMaxTextSize = 40;
    private float mMinTextSize = 20;
    /** Vertical offset of the list while dragging, in pixels; positive moves it down. */
    private float mMoveLen = 0;
    private float mLastDownY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPickerSelectListener mSelectListener;

    /**
     * Told the item in the middle when a drag ends.
     */
    public interface OnPickerSelectListener {
        void onSelect(PickItem pickers, int pos);
    }

    public PickerScrollView(Context context) {
        super(context);
        init();
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
    }

    public void setOnSelectListener(OnPickerSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<PickItem> datas) {
        mDataList = datas;
        mCurrentSelected = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Shows the item at the position in the middle, without telling the listener.
     */
    public void setSelected(int selected) {
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    public void setMaxTextSize(float size) {
        mMaxTextSize = size;
        requestLayout();
        invalidate();
    }

    public void setMinTextSize(float size) {
        mMinTextSize = size;
        invalidate();
    }

    private float rowHeight() {
        return mMaxTextSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(mMaxTextSize);
        float textWidth = 0;
        for (PickItem item : mDataList) {
            textWidth = Math.max(textWidth, mPaint.measureText(item.getValue()));
        }
        int width = (int) (textWidth + mMaxTextSize * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (rowHeight() * (2 * SIDE_ROWS + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float range = rowHeight() * (SIDE_ROWS + 1);
        for (int i = -SIDE_ROWS - 1; i <= SIDE_ROWS + 1; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * rowHeight() + mMoveLen;
            // 1 in the middle, 0 at range rows away
            float scale = 1 - Math.min(1f, Math.abs(y - centerY) / range);
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(mDataList.get(index).getValue(), centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                float half = rowHeight() / 2;
                // Moving down by more than half a row brings the previous item to the middle.
                while (mMoveLen > half && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= rowHeight();
                }
                while (mMoveLen < -half && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += rowHeight();
                }
                mMoveLen = Math.max(-half, Math.min(half, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected), mCurrentSelected);
                }
                break;
        }
        return true;
    }
}
