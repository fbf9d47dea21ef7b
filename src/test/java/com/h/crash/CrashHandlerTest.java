package com.h.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.player.common.logging.LogConfig;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The crash log: the handler the app installs writes each uncaught exception to a
 * crash-<time>.log under LogConfig.crashDir and, when installed, deletes the logs older than 7 days
 * from that same folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private AppHost host;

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
    public void crashesAreLoggedWhereOldLogsAreCleanedUp() throws Exception {
        // a phone with its storage mounted (Robolectric's default is none)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(LogConfig.crashDir);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        File old = new File(dir, "crash-2000-01-01-00-00-00.log");
        File recent = new File(dir, "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".log");
        assertTrue(old.createNewFile() && recent.createNewFile());

        CrashHandler handler = CrashHandler.getInstance();
        // what init does besides installing the handler (a test cannot install one that ends the JVM)
        Field context = CrashHandler.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(handler, WAApplication.instance.getApplicationContext());
        handler.cleanOldLogs(7);
        assertFalse(old.exists());
        assertTrue(recent.exists());

        // the part of uncaughtException before it ends the process
        recent.delete();
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        assertEquals(true, handle.invoke(handler, new IllegalStateException("speaker list broke",
                new ArithmeticException("divide by zero"))));
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("crash-\\d{4}(-\\d\\d){5}\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("IllegalStateException: speaker list broke"));
        assertTrue(log.contains("ArithmeticException: divide by zero"));
        assertTrue(log.contains("versionPack=" + WAApplication.instance.getPackageName()));
    }
}
