/*
 * Applies skin colors and drawables to Android views, resolving each value through ThemeResources
 * so that a skinned resource wins over the app's built-in one. applyTheme is the entry point for a
 * screen. It recolors every TextView in the tree, paints the root's content background, and then
 * styles the header and back-arrow views it finds by id. Every method ignores a null view.
 */
package com.galsaza.skin;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvinor.ResourceLookup;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;

public class ViewThemer {
    public static void applyTextColor(TextView textView) {
        if (textView != null) {
            textView.setTextColor(ThemeResources.getThemeColor(WAApplication.instance, R.color.color_font_default, "color_font_default"));
        }
    }

    public static void applyTextColors(View view) {
        if (view != null) {
            // Resolved once and reused for the whole tree, so every text recolored by one call
            // gets the same color.
            int color = ThemeResources.getThemeColor(WAApplication.instance, R.color.color_font_default, "color_font_default");
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ViewGroup) {
                applyTextColorRecursive((ViewGroup) view, color);
            }
        }
    }

    public static void applyBackArrow(View arrowView) {
        applyBackground(arrowView, R.drawable.select_icon_arrow_l, "select_icon_arrow_l");
    }

    public static void applyContentBackground(View background) {
        if (background != null) {
            background.setBackgroundColor(ThemeResources.getThemeColor(WAApplication.instance, R.color.color_content_bg, "color_content_bg"));
        }
    }

    public static void applyHeaderBackground(View header) {
        if (header != null) {
            header.setBackgroundColor(ThemeResources.getThemeColor(WAApplication.instance, R.color.color_header_bg, "color_header_bg_unusable"));
        }
    }

    public static void applyTheme(View view) {
        if (view == null) {
            return;
        }
        applyTextColors(view);
        applyContentBackground(view);
        // findViewById searches the root and its descendants and may return null, which
        // applyHeaderBackground and applyBackArrow ignore.
        applyHeaderBackground(view.findViewById(R.id.vheader));
        applyBackArrow(view.findViewById(R.id.vback));
    }

    private static void applyTextColorRecursive(ViewGroup group, int color) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Any TextView subclass, such as Button or RadioButton, takes this branch; only
            // ViewGroups are descended into.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                applyTextColorRecursive((ViewGroup) child, color);
            }
        }
    }

    public static void applyBackground(View view, int drawableRes, String name) {
        if (view != null) {
            Drawable skinned = ThemeResources.getDrawableOrDefault(WAApplication.instance, drawableRes, name);
            view.setBackgroundDrawable(skinned);
        }
    }

    /**
     * setBackground exists only from API 16 on, which the annotation declares.
     */
    @TargetApi(16)
    public static void applyRadioBackground(RadioButton button, String name) {
        if (button != null) {
            Drawable skinned = ThemeResources.getThemeDrawable(WAApplication.instance, name);
            // Falls back to ResourceLookup.getDrawableByName; if that also yields null,
            // setBackground(null) removes the button's background.
            if (skinned == null) {
                skinned = ResourceLookup.getDrawableByName(name);
            }
            button.setBackground(skinned);
        }
    }
}
