/*
 * Resolves resource ids by name and type against the application's own package and resources.
 */
package com.melvinor;

import android.content.res.Resources;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;

public class ResourceUtils {

    public static String getPackageName() {
        return WAApplication.instance.getPackageName();
    }

    public static Resources getResources() {
        return WAApplication.instance.getResources();
    }


    public static int getStringId(String resourceName) {
        return getResourceId(resourceName, "string");
    }

    public static int getColorId(String resName) {
        return getResourceId(resName, "color");
    }

    public static int getDrawableId(String resName) {
        int resId = getResourceId(resName, "drawable");
        // getIdentifier returns 0 for an unknown name, so drawable lookups fall back to
        // global_images instead of failing.
        return resId == 0 ? R.drawable.global_images : resId;
    }

    public static int getResourceId(String resName, String type) {
        try {
            return getResources().getIdentifier(resName, type, getPackageName());
        } catch (Exception e) {
            // An exception gives Integer.MIN_VALUE rather than 0, so the drawable path's zero
            // check does not catch it. Loading a resource with that id then throws, and
            // ResourceLookup catches that.
            return Integer.MIN_VALUE;
        }
    }
}
