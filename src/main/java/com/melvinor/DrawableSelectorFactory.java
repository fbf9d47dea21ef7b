/*
 * Builds a StateListDrawable from two drawable resources looked up by name: one image for enabled
 * states, another for pressed or focused states. The factory is a lazily created singleton that
 * ignores its context. Lookups are resolved at call time against the Resources and package passed
 * in.
 */
package com.melvinor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableSelectorFactory {


    private static DrawableSelectorFactory instance;

    private DrawableSelectorFactory(Context context) {

    }

    public static DrawableSelectorFactory getInstance(Context context) {
        if (instance == null) {
            instance = new DrawableSelectorFactory(context);
        }
        return instance;
    }

    public StateListDrawable buildSelector(final Resources resources, final String packageName, final String enableBgName, final String pressedBgName) {
        int enableId = resources.getIdentifier(enableBgName, "drawable", packageName);
        Drawable enableDw = null;
        // getIdentifier returns 0 when no resource matches. The drawable then stays null, and the
        // states that use it show no image.
        if (enableId != 0) {
            enableDw = resources.getDrawable(enableId);
        }

        int pressedId = resources.getIdentifier(pressedBgName, "drawable", packageName);
        Drawable pressedDw = null;
        if (pressedId != 0) {
            pressedDw = resources.getDrawable(pressedId);
        }

        StateListDrawable sd = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so order matters. Enabled plus
        // focused gets the normal image, a pressed or focused-only view gets the pressed image,
        // and the empty set at the end catches every other state.
        sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, enableDw);
        sd.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
                pressedDw);
        sd.addState(new int[] { android.R.attr.state_focused }, pressedDw);
        sd.addState(new int[] { android.R.attr.state_pressed }, pressedDw);
        sd.addState(new int[] { android.R.attr.state_enabled }, enableDw);
        sd.addState(new int[] {}, enableDw);
        return sd;
    }

}
