package com.wiimu.util;

import android.util.Log;

/**
 * Info-level log lines of the app screens and data classes.
 */
public class AppLogger {
    /**
     * Tag of the one-argument form.
     */
    private static final String TAG = "AppLogger";

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
