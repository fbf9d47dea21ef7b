package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab pager of RUDY_IndicatorFragmentActivity. Finger swipes turn its pages only while
 * bScrollLeftRight is true; setCurrentItem always works.
 */
public class RUDY_ViewPagerCompat extends ViewPager {

    /**
     * Shared by every instance. DashboardFragment sets it true once its buttons are enabled.
     */
    public static boolean bScrollLeftRight = false;

    public RUDY_ViewPagerCompat(Context context) {
        super(context);
    }

    public RUDY_ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return bScrollLeftRight && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return bScrollLeftRight && super.onTouchEvent(ev);
    }
}
