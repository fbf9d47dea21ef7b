/*
 * Resolves skin colors and drawables by name through the inherited ResourceUtils getters. Any
 * lookup failure becomes Integer.MIN_VALUE or null, so callers can fall back to defaults.
 */
package com.galsaza.skin;

import android.graphics.drawable.Drawable;

import com.melvinor.ResourceUtils;

public class ThemeLookup extends ResourceUtils {
    public static int getColorByName(String name) {
        try {
            return getResources().getColor(getColorId(name));
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    public static Drawable getDrawableByName(String name) {
        try {
            return getResources().getDrawable(getDrawableId(name));
        } catch (Exception e) {
            return null;
        }
    }
}
