/*
 * Writes one info line and one error line through DebugLog after the app has started, then reads
 * today's log file under LogConfig.logsDir to check that both lines are there with their level
 * letter and tag.
 */
package com.player.common.logging.debug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.galsaza.app.AppHost;
import com.player.common.logging.LogConfig;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's debug log: set up at start-up, it keeps a file per day under LogConfig.logsDir. */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    private AppHost host;

    /**
     * Idling the main looper runs the start-up work the host posts there, which includes setting
     * up the debug log.
     */
    @Before
    public void start() throws Exception {
        host = AppHost.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void linesGoToTheDaysLogFile() throws Exception {
        // An info line is written as "I/<tag>: <message>" and an error line as "E/<tag>:
        // <message>".
        DebugLog.logInfo("MENU-UI", "menu built");
        DebugLog.logError("UPNP", "search failed");
        File day = new File(LogConfig.logsDir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        // The file is read straight after the calls, so the test expects both lines on disk by the
        // time logInfo and logError return.
        String text = new String(Files.readAllBytes(day.toPath()));
        assertTrue(text, text.contains("I/MENU-UI: menu built"));
        assertTrue(text, text.contains("E/UPNP: search failed"));
    }
}
