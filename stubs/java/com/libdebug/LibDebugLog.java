/*
 * Stands in for LibDebugLog of the outside debug-log library com.libdebug (served by no registry):
 * the settings that com.player.common.logging.debug.DebugLog.initLogger gives the library.
 */
package com.libdebug;

/**
 * Settings of DebugLogger. Remote push and thread message chaining are kept but not carried out
 * by this stand-in (DebugLog turns both off).
 */
public class LibDebugLog {
    private static final LibDebugLog instance = new LibDebugLog();

    boolean writeEnabled;
    boolean remotePushEnabled;
    boolean debugPrintEnabled = true;
    String savePath;
    String buildInfo;
    boolean threadMessageChaining;

    public static LibDebugLog getInstance() {
        return instance;
    }

    /**
     * Append each line to a daily file under the save path.
     */
    public void setWriteEnabled(boolean enabled) {
        writeEnabled = enabled;
    }

    public void setRemotePushEnabled(boolean enabled) {
        remotePushEnabled = enabled;
    }

    /**
     * Also print each line to android.util.Log.
     */
    public void setDebugPrintEnabled(boolean enabled) {
        debugPrintEnabled = enabled;
    }

    /**
     * Folder of the log files.
     */
    public void setSavePath(String path) {
        savePath = path;
    }

    /**
     * Text written at the head of each new log file.
     */
    public void setBuildInfo(String info) {
        buildInfo = info;
    }

    public void setThreadMessageChaining(boolean enabled) {
        threadMessageChaining = enabled;
    }
}
