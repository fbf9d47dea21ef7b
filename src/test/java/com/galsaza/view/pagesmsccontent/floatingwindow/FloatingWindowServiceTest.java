package com.galsaza.view.pagesmsccontent.floatingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating quick button (gaps/06 J34): shown and hidden through the service, hidden by the home key. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {

    private AppHost host;
    private Locale locale;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        locale = Locale.getDefault();
    }

    @After
    public void stop() {
        Locale.setDefault(locale);
        host.stop();
    }

    private static int overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        int n = 0;
        for (android.view.View v : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            n += v instanceof Button ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theButtonShowsOnRequestAndHidesOnRequestOrHomeKey() {
        Application app = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        shadowOf(app).clearStartedServices();
        FloatingWindowService.toggleFloatingWindow(true);
        assertNull("shown only in the mainland-China locale", shadowOf(app).getNextStartedService());

        Locale.setDefault(Locale.CHINA);
        FloatingWindowService.toggleFloatingWindow(true);
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(100, show.getIntExtra("operation", 0));
        ServiceController<FloatingWindowService> service = Robolectric.buildService(FloatingWindowService.class, show).create().startCommand(0, 1);
        assertEquals(1, overlays());

        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent hide = shadowOf(app).getNextStartedService();
        assertEquals(101, hide.getIntExtra("operation", 0));
        service.withIntent(hide).startCommand(0, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, overlays());
        service.destroy();
    }
}
