/*
 * Helpers for drawables and localized strings. Tinting works on a mutated copy, so other users of
 * the same resource do not pick up the color. String lookups prefer a resource found by name, fall
 * back to a resource id or to the key text itself, and then replace certain fixed brand words with
 * the app_title string.
 */
package com.melvinor;

import android.app.Application;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;

public class DrawableTintUtils {

    public static Drawable tintDrawable(Application context, Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        } else {
            // Tinting this copy rather than the original keeps the tint from spreading to other
            // drawables loaded from the same resource.
            Drawable result = mutateDrawable(drawable);
            if (result == null) {
                return null;
            } else {
                DrawableCompat.setTint(result, color);
                return result;
            }
        }
    }


    public static String getStringOrDefault(Application context, int resId, String resName) {
        String rsl = ResourceLookup.getStringByName(resName);
        // Prefers a string resource found by name; when that lookup returns null, the given
        // resource id is used instead.
        return rsl == null ? context.getResources().getString(resId) : rsl;
    }

    public static Drawable mutateDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            Drawable.ConstantState constantState = drawable.getConstantState();
            // When a constant state exists, a fresh drawable is built from it and then wrapped and
            // mutated, so its state is not shared. The bounds are then set to the original's
            // intrinsic size.
            Drawable wrapper = DrawableCompat.wrap(constantState == null ? drawable : constantState.newDrawable()).mutate();
            if (wrapper == null) {
                return drawable;
            } else {
                wrapper.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return wrapper;
            }
        }
    }


    public static String getLocalizedString(String key) {
        // An empty key gives an empty string. Otherwise, a string resource named by the key
        // replaces it when one is found; if none is found, the key text itself goes through the
        // brand replacement.
        if (StringUtils.isEmpty(key))
            return "";
        String str = ResourceLookup.getStringByName(key);
        if (!StringUtils.isEmpty(str))
            key = str;
        return replaceBrandName(key);
    }

    private static String replaceBrandName(String paramString) {
        // Any text containing the IS_NULL_HOLDER marker is returned as an empty string.
        if (paramString.contains("IS_NULL_HOLDER")) {
            return "";
        }
        if (paramString.contains("iPhone")) {
            paramString = paramString.replaceAll("iPhone", "Phone");
        }
        // replaceAll treats its first argument as a regular expression; these literals contain no
        // special characters, so they match as plain text.
        if (paramString.contains("M\u00dcZO")) {
            paramString = paramString.replaceAll("M\u00dcZO", WAApplication.instance.getResources().getString(R.string.app_title));
        }
        if (paramString.contains("MUZO")) {
            paramString = paramString.replaceAll("MUZO", WAApplication.instance.getResources().getString(R.string.app_title));
        }
        return paramString;
    }

    public static Drawable getDrawableByName(Application context, int resId, String resName) {
        return ResourceLookup.getDrawableByName(resName);
    }

}
