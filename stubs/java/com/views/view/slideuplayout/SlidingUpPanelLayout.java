/*
 * Stands in for com.views.view.slideuplayout.SlidingUpPanelLayout, the sliding-up panel layout
 * of an outside widget library that no registry serves under this package.
 */
package com.views.view.slideuplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the main content as its first child and the panel as its second. Expanding shows the
 * panel over the content; collapsing moves it down out of sight.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandPanel() {
        View panel = getChildAt(1);
        if (panel == null) {
            return false;
        }
        panel.setTranslationY(0);
        return true;
    }

    public boolean collapsePanel() {
        View panel = getChildAt(1);
        if (panel == null) {
            return false;
        }
        panel.setTranslationY(getHeight());
        return true;
    }
}
