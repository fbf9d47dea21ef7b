/*
 * Stands in for LogNameFormatter of the outside log-utility library com.core.common.log.util
 * (served by no registry): the date part of the daily log and crash-log names.
 */
package com.core.common.log.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogNameFormatter {

    /**
     * The date "yyyy-MM-dd" of today moved by dayOffset days (negative: days ago). It is the
     * leading part of "crash-yyyy-MM-dd-HH-mm-ss" (CrashHandler), so names compare by date.
     */
    public static String format(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
