package com.core.common.log.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the time stamp that log file names carry, in the same yyyy-MM-dd-HH-mm-ss form as
 * CrashHandler's crash-<time>.log, so names compare in time order.
 */
public class LogNameFormatter {

    /**
     * The time stamp dayOffset days from now: -7 gives the moment one week ago.
     */
    public static String format(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(calendar.getTime());
    }
}
