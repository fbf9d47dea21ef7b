/*
 * Static front for a debug logging library: initLogger configures the shared LibDebugLog instance
 * and registers it with DebugLogger. Each log method forwards its tag and message to the matching
 * DebugLogger call.
 */
package com.player.common.logging.debug;

import android.content.Context;

import build.BuildInfo;

import com.libdebug.DebugLogger;
import com.libdebug.LibDebugLog;
import com.player.common.logging.LogConfig;
import com.galsaza.app.WAApplication;

public class DebugLog {

    //默认日志引擎
    static LibDebugLog logger;

    /**
     * Turns on file writing into LogConfig.logsDir and console printing, turns off remote push and
     * thread message chaining, then registers the logger. WAApplication.instance must already be
     * set, or the last line throws.
     */
    public static void initLogger(){
        logger = LibDebugLog.getInstance();
        logger.setWriteEnabled(true);
        logger.setRemotePushEnabled(false);
        logger.setDebugPrintEnabled(true);
        logger.setSavePath(LogConfig.logsDir);
        logger.setBuildInfo(BuildInfo.getInfo());
        logger.setThreadMessageChaining(false);
        DebugLogger.init(WAApplication.instance.getApplicationContext(), logger);
    }

    /**
     * Debug日志
     */
    public static void logDebug(String tag, String msg) {
        DebugLogger.debug(tag,msg);
    }

    /**
     * Info日志
     */
    public static void logInfo(String tag, String msg) {
        DebugLogger.info(tag,msg);
    }

    /**
     * Warn日志
     */
    public static void logWarn(String tag, String msg) {
        DebugLogger.warn(tag,msg);
    }

    /**
     * Error日志
     */
    public static void logError(String tag, String msg) {
        DebugLogger.error(tag,msg);
    }

    public static void attachContext(Context context){
        DebugLogger.attach(context);
    }

    public static void logMessage(String tag, String msg) {
        DebugLogger.print(tag,msg);
    }


}
