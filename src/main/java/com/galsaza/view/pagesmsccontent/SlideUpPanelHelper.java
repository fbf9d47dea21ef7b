/*
 * Keeps process-wide sliding-panel state in static fields shared by every caller: the layout
 * reference and the flags gating expansion. setPanelExpanded expands only while panelExpandEnabled
 * is true and collapses only while it is false, then always calls notifyPanelChanged. While
 * slidingPanel is null, neither expand nor collapse happens.
 */
package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.FragmentActivity;

import com.views.view.slideuplayout.SlidingUpPanelLayout;

import java.util.Observable;

public class SlideUpPanelHelper extends BaseObserverActivityFragment {

    public static boolean panelFlag = false;
    public static boolean panelExpandEnabled = true;

    /**
     * Static, so it outlives any single fragment and must be assigned before panel calls take
     * effect.
     */
    public static SlidingUpPanelLayout slidingPanel;

    public SlideUpPanelHelper() {
        super();
    }

    @Override
    public void update(Observable observable, Object data) {
    }
	
    public static void setPanelExpanded(FragmentActivity activity, boolean expand) {
        if (expand) {
            if (panelExpandEnabled && slidingPanel != null) {
                slidingPanel.expandPanel();
            }
        } else {
            // With the default panelExpandEnabled of true, a collapse request leaves the panel as
            // it is.
            if(!panelExpandEnabled && slidingPanel != null) {
                slidingPanel.collapsePanel();
            }
        }
        notifyPanelChanged(activity, expand);
    }
	
    public static void notifyPanelChanged(FragmentActivity activity, boolean expand) {
        if (activity != null) {
        	activity.getSupportFragmentManager().findFragmentByTag("sliding up");
        }
    }
}
