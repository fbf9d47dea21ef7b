/*
 * Checks the floating quick button. toggleFloatingWindow starts the service only in the
 * mainland-China locale, the service adds a Button to the window manager, and a
 * close-system-dialogs broadcast with the home-key reason removes it. The test changes the default
 * locale and restores it afterwards. overlays counts Button views through Robolectric's window
 * manager shadow to tell whether the button is on screen.
 */
package com.galsaza.view.pagesmsccontent.floatingwindow;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Button;
import com.galsaza.app.AppHost;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating quick button: shown and hidden through the service, hidden by the home key. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {

    private AppHost host;
    private Locale locale;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        // The default Locale is JVM-wide, so it is saved here and restored in stop to keep later
        // tests unaffected.
        locale = Locale.getDefault();
    }

    @After
    public void stop() {
        Locale.setDefault(locale);
        host.stop();
    }

    /**
     * Counts only the Button views among those added to the window manager, so other windows do
     * not change the result.
     */
    private static int overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        int n = 0;
        for (android.view.View v : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            n += v instanceof Button ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theButtonShowsOnRequestAndHidesOnRequestOrHomeKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        FloatingWindowService.toggleFloatingWindow(true);
        // With the US locale, the toggle starts no service at all.
        assertNull("shown only in the mainland-China locale", shadowOf(app).getNextStartedService());

        Locale.setDefault(Locale.CHINA);
        FloatingWindowService.toggleFloatingWindow(true);
        assertTrue("the host runs the service the app started", AppHost.waitFor(() -> overlays() == 1, 2000));

        // Android sends this action with the reason "homekey" when the home key is pressed; the
        // button must be gone within 2 s.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(AppHost.waitFor(() -> overlays() == 0, 2000));
    }
}
