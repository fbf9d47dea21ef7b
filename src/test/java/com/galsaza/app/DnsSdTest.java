/*
 * Checks the app's DNS-SD browser end to end under AppHost. A StandInSpeaker announced over DNS-SD
 * appears in ServiceCache with its UDN, address and port; once it withdraws, the app reaches it
 * through UPnP and the cache drops it. A second test reads the browser's private jmdns field,
 * expecting it cleared when an activity stops and set again when one starts. Each test assigns
 * host itself, and the shared teardown stops it and empties the static ServiceCache so that
 * entries do not carry into the next test.
 */
package com.galsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.c.a.c.ServiceCache;
import com.c.a.d.ServiceInfo;
import com.data.model.DeviceItem;
import com.discovery.mdns.browse.ServiceBrowser;
import com.galsaza.service.UpnpDeviceManager;
import java.lang.reflect.Field;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.StandInSpeaker;
import standin.StandInSpeakers;

/**
 * DNS-SD presence: the app's browser sees a speaker announced on
 * 127.0.0.1, its withdrawal goes through DeviceRemover and UpnpAnnouncer into UPnP discovery, and the
 * browser stops in the background and starts again in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsSdTest {

    private AppHost host;

    @After
    public void stop() {
        host.stop();
        ServiceCache.clear();
    }

    /**
     * Scans the cached services by name and returns null when none matches; the tests wait on this
     * for both appearance and disappearance.
     */
    private static ServiceInfo seen(String name) {
        for (ServiceInfo s : ServiceCache.getAll()) {
            if (name.equals(s.getServiceName())) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void theBrowserSeesASpeakerAndItsWithdrawalIsAnnouncedToUpnp() throws Exception {
        host = AppHost.start();
        // not among the search targets, and the IP scan (which probes the stand-ins' addresses) stopped first:
        // only DNS-SD leads to it
        AppHost.stopIpScan();
        // Started apart from AppHost.start(), so no UPnP search target is added for it.
        StandInSpeaker porch = StandInSpeakers.start(Collections.singletonList("Porch"), 80).get(0);
        host.speakers.add(porch);
        porch.startDnsSd();

        assertTrue(AppHost.waitFor(() -> seen("Porch") != null, 10000));
        ServiceInfo info = seen("Porch");
        assertEquals(porch.getUdn(), info.getUuid());
        assertEquals("127.0.0.1", info.getIp());
        assertEquals(porch.getDnsSdPort(), info.getPort());
        // At this point only DNS-SD has seen it, so the UPnP registry must not hold it yet.
        assertNull(UpnpDeviceManager.getInstance().getDevice(porch.getUdn()));

        porch.stopDnsSd();
        // The device appears only after stopDnsSd, because the withdrawal is what leads the app to
        // it over UPnP.
        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDevice(porch.getUdn()) != null, 20000));
        DeviceItem d = UpnpDeviceManager.getInstance().getDevice(porch.getUdn());
        assertEquals("127.0.0.1", d.ip);
        assertNull(seen("Porch"));
    }

    @Test
    public void browsingStopsInTheBackgroundAndStartsAgainInTheForeground() throws Exception {
        host = AppHost.start();
        // The browser keeps its mDNS instance in a private field; the test reads it by reflection
        // to tell whether browsing runs.
        Field jmdns = ServiceBrowser.class.getDeclaredField("jmdns");
        jmdns.setAccessible(true);
        ServiceBrowser browser = WAApplication.instance.pushClient;
        assertTrue(AppHost.waitFor(() -> get(jmdns, browser) != null, 5000));

        // setup() brings a plain Activity to the resumed state, putting the app in the foreground;
        // stop() then sends it to the background.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.stop();
        assertTrue("paused", AppHost.waitFor(() -> get(jmdns, browser) == null, 10000));
        activity.start();
        assertTrue("resumed", AppHost.waitFor(() -> get(jmdns, browser) != null, 10000));
        activity.stop().destroy();
    }

    /**
     * Wraps the checked reflection exception so the helper can be called inside the
     * BooleanSupplier lambdas; an access failure fails the test.
     */
    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
