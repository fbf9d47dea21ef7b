/*
 * Stands in for com.views.view.swipelayout.SwipeLayout, the swipe-to-reveal row container of an
 * outside widget library that no registry serves under this package. The app only shows or hides
 * it, so it is a plain frame holding its children.
 */
package com.views.view.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row container that holds a row's menu and content views.
 */
public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
