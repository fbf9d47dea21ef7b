package com.galsaza.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that sits inside a row of another list: it measures itself tall enough for all of
 * its rows, so the outer list scrolls instead of this one.
 */
public class ExpendListView extends ListView {

    public ExpendListView(Context context) {
        super(context);
    }

    public ExpendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
