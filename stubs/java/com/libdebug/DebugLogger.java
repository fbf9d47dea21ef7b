/*
 * Stands in for DebugLogger of the outside debug-log library com.libdebug (served by no registry):
 * the logger behind com.player.common.logging.debug.DebugLog.
 */
package com.libdebug;

import android.content.Context;
import android.util.Log;

import com.core.common.log.util.LogNameFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Prints each line to android.util.Log and, once init has run with writing enabled, appends it to
 * the day's file "&lt;savePath&gt;/yyyy-MM-dd.log". Before init, lines are only printed.
 */
public class DebugLogger {
    private static LibDebugLog config;
    private static Context context;

    public static void init(Context ctx, LibDebugLog log) {
        context = ctx;
        config = log;
    }

    /**
     * Hands the logger a context again, as after the storage permission is granted.
     */
    public static void attach(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, "D", tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, "I", tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, "W", tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, "E", tag, msg);
    }

    /**
     * A line without a level of its own; printed at info level.
     */
    public static void print(String tag, String msg) {
        write(Log.INFO, "P", tag, msg);
    }

    private static void write(int priority, String level, String tag, String msg) {
        LibDebugLog cfg = config;
        if (cfg == null || cfg.debugPrintEnabled) {
            Log.println(priority, tag, String.valueOf(msg));
        }
        if (cfg != null && cfg.writeEnabled && cfg.savePath != null && context != null) {
            append(cfg, new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + level + "/" + tag + ": " + msg);
        }
    }

    private static synchronized void append(LibDebugLog cfg, String line) {
        File dir = new File(cfg.savePath);
        File file = new File(dir, LogNameFormatter.format(0) + ".log");
        try {
            dir.mkdirs();
            boolean isNew = !file.exists();
            FileWriter writer = new FileWriter(file, true);
            try {
                if (isNew && cfg.buildInfo != null) {
                    writer.write(cfg.buildInfo + "\n");
                }
                writer.write(line + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // no storage (or no permission yet): the line was printed only
        }
    }
}
