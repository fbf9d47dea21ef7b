/*
 * Name-based lookups of drawables and strings that turn any lookup exception into a null result.
 * For drawables, ResourceUtils first replaces an unknown name with a default image id.
 */
package com.melvinor;

import android.graphics.drawable.Drawable;

public class ResourceLookup extends ResourceUtils {

    public static Drawable getDrawableByName(String sourceName) {
        try {
            return getResources().getDrawable(getDrawableId(sourceName));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStringByName(String str) {
        try {
            return getResources().getString(getStringId(str));
        } catch (Exception e) {
            return null;
        }
    }
}
