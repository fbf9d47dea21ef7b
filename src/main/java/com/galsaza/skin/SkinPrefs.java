/*
 * Reads and writes skin settings in the private "skin_sharedPref" preferences through the static
 * WAApplication.instance, which must be set before any call. The keys are skin_type (default 0),
 * skin_path and skin_packname, and each setter writes with commit().
 */
package com.galsaza.skin;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class SkinPrefs implements Serializable {
    public static WAApplication getApp() {
        return WAApplication.instance;
    }

    /**
     * A skin type of 0 makes ThemeResources.getThemeColor force the default font color to -1.
     */
    public static int getSkinType() {
        return getApp().getSharedPreferences("skin_sharedPref", Context.MODE_PRIVATE).getInt("skin_type", 0);
    }

    public static void setSkinType(int skinType) {
        SharedPreferences prefs = getApp().getSharedPreferences("skin_sharedPref", Context.MODE_PRIVATE);
        prefs.edit().putInt("skin_type", skinType).commit();
    }

    public static void setSkinPath(String path) {
        SharedPreferences prefs = getApp().getSharedPreferences("skin_sharedPref", Context.MODE_PRIVATE);
        prefs.edit().putString("skin_path", path).commit();
    }

    public static void setSkinPackageName(String packName) {
        SharedPreferences prefs = getApp().getSharedPreferences("skin_sharedPref", Context.MODE_PRIVATE);
        prefs.edit().putString("skin_packname", packName).commit();
    }
}
