package com.galsaza.utils.systembar;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar and the navigation bar of an activity's window. A colour set while its
 * tint is disabled is kept and applied when the tint is enabled.
 */
public class SystemBarHelper {
    private final Activity activity;
    private boolean statusBarTint;
    private boolean navBarTint;
    private int statusBarColor;
    private int navBarColor;

    public SystemBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTint = enabled;
        apply();
    }

    public void setStatusBarEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }

    /**
     * Enables the navigation bar tint.
     */
    public void setTintEnabled(boolean enabled) {
        navBarTint = enabled;
        apply();
    }

    public void setTranslucentStatus(boolean on) {
        Window window = activity.getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setStatusBarColor(int color) {
        statusBarColor = color;
        apply();
    }

    public void setNavigationBarColor(int color) {
        navBarColor = color;
        apply();
    }

    /**
     * Colour resource of the status bar; 0 means transparent.
     */
    public void setStatusBarTintResource(int res) {
        setStatusBarColor(colorOf(res));
    }

    /**
     * Colour resource of the navigation bar; 0 means transparent.
     */
    public void setNavBarTintResource(int res) {
        setNavigationBarColor(colorOf(res));
    }

    public SystemBarConfig getConfig() {
        return new SystemBarConfig(activity);
    }

    private int colorOf(int res) {
        return res == 0 ? 0 : activity.getResources().getColor(res);
    }

    private void apply() {
        Window window = activity.getWindow();
        if (statusBarTint) {
            window.setStatusBarColor(statusBarColor);
        }
        if (navBarTint) {
            window.setNavigationBarColor(navBarColor);
        }
    }

    /**
     * Sizes of the system bars of an activity.
     */
    public static class SystemBarConfig {
        private final Activity activity;

        SystemBarConfig(Activity activity) {
            this.activity = activity;
        }

        /**
         * Height in pixels that content must leave free at the top: the status bar, plus the
         * action bar when withActionBar is true.
         */
        public int getPixelInsetTop(boolean withActionBar) {
            Resources res = activity.getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            int inset = id > 0 ? res.getDimensionPixelSize(id) : 0;
            if (withActionBar) {
                TypedValue value = new TypedValue();
                if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                    inset += TypedValue.complexToDimensionPixelSize(value.data, res.getDisplayMetrics());
                }
            }
            return inset;
        }
    }
}
