/*
 * Stands in for LogCatService of the outside debug-log library com.libdebug (served by no
 * registry): the service that captures logcat to a file while AppConfig.logCatEnabled.
 */
package com.libdebug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.core.common.log.util.LogNameFormatter;

import java.io.File;
import java.io.IOException;

/**
 * Runs "logcat" into "logcat-yyyy-MM-dd.log" under the debug logger's save path (the app's files
 * folder when none is set) from start until the service is stopped.
 */
public class LogCatService extends Service {
    private Process process;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (process == null) {
            String path = LibDebugLog.getInstance().savePath;
            File dir = path != null ? new File(path) : getFilesDir();
            dir.mkdirs();
            File file = new File(dir, "logcat-" + LogNameFormatter.format(0) + ".log");
            try {
                process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", file.getPath()});
            } catch (IOException e) {
                Log.w("LogCatService", "logcat not started: " + e.getMessage());
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        super.onDestroy();
    }
}
