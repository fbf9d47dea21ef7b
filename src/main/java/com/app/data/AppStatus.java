/*
 * Keeps one first-start flag in a private SharedPreferences file. The static methods delegate to a
 * nested holder, which fetches the preferences from the application the first time the holder
 * class is used.
 */
package com.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class AppStatus implements Serializable {

    public AppStatus() {
    }

    private static class PrefsHolder {
        static final SharedPreferences prefs
                = WAApplication.instance.getSharedPreferences("app_status_shared", Context.MODE_PRIVATE);

        public static void setFirstStart(boolean first) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_start", first);
            editor.commit();
        }

        public static boolean isFirstStart() {
            // Defaults to true, so a fresh install reads as a first start until false is stored.
            return prefs.getBoolean("first_start", true);
        }
    }

    public static void setFirstStart(boolean first) {
        PrefsHolder.setFirstStart(first);
    }

    public static boolean isFirstStart() {
        return PrefsHolder.isFirstStart();
    }
}
