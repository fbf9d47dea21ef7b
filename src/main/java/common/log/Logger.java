package common.log;

import android.util.Log;

/**
 * Log lines of the UPnP search bookkeeping (org.teleal.cling.d.l).
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
