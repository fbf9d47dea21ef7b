package com.quatetia;

import android.util.Log;

/**
 * Writes info-level logs only while enabled.
 */
public class DebugLog {
    static boolean enabled = false;

    public static void log(String log) {
        if (enabled)
            Log.i("m123", log);
    }
}
