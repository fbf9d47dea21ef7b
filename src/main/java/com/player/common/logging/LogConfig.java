/*
 * Builds the log folder paths once at class load from external storage and the localized app
 * title. For example, title Player gives .../PlayerLog/Logs/ and .../PlayerLog/Logs/Crash;
 * crashDir appends straight onto the trailing separator of logsDir.
 */
package com.player.common.logging;

import android.os.Environment;

import com.melvinor.DrawableTintUtils;

import java.io.File;

public class LogConfig {
    public static final String appTitle = DrawableTintUtils.getLocalizedString("app_title");

    /**
     * Log相关
     */
    public static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appTitle + "Log";
    public static final String logsDir = logDir+ File.separator + "Logs" + File.separator;

    public static final String crashDir = logsDir  + "Crash";
}
