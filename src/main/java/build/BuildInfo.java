package build;

import android.os.Build;

/**
 * Device and system build, written by the debug logger at the head of its log files.
 */
public class BuildInfo {

    public static String getInfo() {
        return "Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
    }
}
