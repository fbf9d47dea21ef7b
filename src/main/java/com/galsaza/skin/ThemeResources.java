/*
 * Combines skin lookups with the app's own resources. The getters first ask ThemeLookup, or a
 * given skin Resources, by name. All except getThemeDrawable fall back to the app resource id when
 * that lookup reports failure.
 */
package com.galsaza.skin;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class ThemeResources {
    public static Drawable getDrawableOrDefault(Application app, int drawableRes, String name) {
        Drawable skinned = ThemeLookup.getDrawableByName(name);
        return skinned != null ? skinned : app.getResources().getDrawable(drawableRes);
    }

    public static int getThemeColor(Application app, int colorRes, String name) {
        int skinned = ThemeLookup.getColorByName(name);
        if (skinned == Integer.MIN_VALUE) {
            skinned = app.getResources().getColor(colorRes);
        }
        // With skin type 0, the name "color_font_default" always yields -1 (ARGB 0xFFFFFFFF),
        // whatever color was resolved; for example, a resolved 0xFF333333 becomes -1.
        if (!TextUtils.isEmpty(name) && name.equals("color_font_default") && SkinPrefs.getSkinType() == 0 && skinned != -1) {
            return -1;
        }
        return skinned;
    }

    public static int getColorByName(Application app, int colorRes, android.content.res.Resources skinRes, String name, String pkg) {
        int color = Integer.MIN_VALUE;
        try {
            // getIdentifier returns 0 for an unknown name and getColor(0) throws, so a missing
            // skin color lands in the catch and then falls back to colorRes.
            color = skinRes.getColor(skinRes.getIdentifier(name, "color", pkg));
        } catch (Exception e) {
            color = Integer.MIN_VALUE;
        }

        if (color == Integer.MIN_VALUE) {
            return app.getResources().getColor(colorRes);
        }
        return color;
    }

    public static Drawable getThemeDrawable(Application app, String name) {
        return ThemeLookup.getDrawableByName(name);
    }
}
