package com.bravevan.library.smartlinkver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import com.galsaza.app.Radios;
import config.AppConfig;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The UDP smart link as far as the code sets it out: nothing in the app calls it; its
 * public start needs Wi-Fi and hands the password to the vendor's native EZLink, and its Java sender
 * loops in cycles until stopped or out of time (run here with both address families off, so no
 * packet leaves).
 */
@RunWith(RobolectricTestRunner.class)
public class EasyLinkControllerTest {

    @After
    public void tearDown() {
        AppConfig.IPV4_ENABLED = true;
        AppConfig.IPV6_ENABLED = false;
    }

    @Test
    public void itNeedsWifiAndSendsInCyclesUntilStoppedOrOutOfTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EasyLinkController controller = new EasyLinkController();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        try {
            controller.beginSearch(app, "secret-42");
            fail("Wi-Fi is off");
        } catch (IllegalArgumentException expected) {
            // needs Wi-Fi
        }
        Radios.joinWifi("HomeNet", "a0:b1:c2:d3:e4:01", "127.0.0.1", "127.0.0.1");
        try {
            controller.beginSearch(app, "secret-42");
            fail("the native library is not here");
        } catch (UnsatisfiedLinkError expected) {
            // handed to EZLink.setup
        }

        AppConfig.IPV4_ENABLED = false;
        AppConfig.IPV6_ENABLED = false;
        List<String> events = new ArrayList<>();
        controller.setOnLinkingListener(new LinkingListener() {
            public void onProgress(int duration, int total) { events.add("progress " + duration); }
            public void onStop() { events.add("stop"); }
            public void onTimeout() { events.add("timeout"); }
            public void onError(Exception e) { events.add("error"); }
            public void onStart() { events.add("start"); }
        });
        controller.setMaxDuration(1000);
        Method send = EasyLinkController.class.getDeclaredMethod("beginSearch", byte[].class);
        send.setAccessible(true);
        send.invoke(controller, (Object) new byte[10]);
        // 10 bytes at 35 ms count 350 ms per cycle: out of time after the third
        assertEquals(List.of("start", "progress 0", "progress 350", "progress 700", "progress 1050", "stop", "timeout"), events);

        events.clear();
        controller.setMaxDuration(60000);
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            controller.stopSearch();
        });
        stopper.start();
        send.invoke(controller, (Object) new byte[10]);
        assertTrue(events.toString(), events.contains("stop") && !events.contains("timeout"));
    }
}
