package appconfig;

import android.content.Intent;

import com.galsaza.app.WAApplication;
import com.libdebug.LogCatService;

import config.AppConfig;

/**
 * First step of WAApplication.onCreate (after the static instance is set).
 */
public class LogSetup {

    /**
     * Starts the logcat capture when AppConfig.logCatEnabled; WAApplication.exitApp stops it under
     * the same flag.
     */
    public static void init() {
        if (AppConfig.logCatEnabled) {
            WAApplication.instance.startService(new Intent(WAApplication.instance, LogCatService.class));
        }
    }
}
