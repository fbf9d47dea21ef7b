package com.app.core.util;

import android.util.Log;

/**
 * Logger of the DNS-SD discovery library (ServiceBrowser, its TCP helpers UartClient and
 * LinkTester, ForegroundMonitor). A line goes to the listener set with setLogListener, else to
 * android.util.Log.
 */
public class Logger2 {

    /**
     * Receives the library's log lines; WAApplication implements it.
     */
    public interface LogListener {
        void logMessage(String tag, String message);
    }

    private static volatile LogListener logListener;

    /**
     * A null listener sends the lines back to android.util.Log.
     */
    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void log(String tag, String msg) {
        LogListener listener = logListener;
        if (listener != null) {
            listener.logMessage(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }
}
