package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.data.model.DeviceItem;
import com.data.model.DeviceListManager;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.h.e.device.ActionEvent;
import com.h.e.device.DeviceActionNotifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInSpeaker;
import standin.StandInSpeakers;

/** Finding speakers: the app's UPnP search, registration in the managers, and removal. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    private static boolean found(StandInSpeaker s) {
        DeviceItem d = UpnpDeviceManager.getInstance().getDevice(s.getUdn());
        return d != null && s.getName().equals(d.name);
    }

    @Test
    public void speakersFoundAtStartAreRegisteredWithTheirOwnController() throws Exception {
        List<String> events = new ArrayList<>();
        // Added before the host starts, so Action_Device_Added fired during start-up is caught. It
        // is removed in finally so later tests do not keep feeding this list.
        Observer observer = (o, arg) -> events.add(((ActionEvent) arg).getData().action);
        DeviceActionNotifier.getInstance().addObserver(observer);
        host = AppHost.start("Den", "Kitchen");
        try {
            for (StandInSpeaker s : host.speakers) {
                // held with its controller (registered a moment after the item)
                DeviceItem d = AppHost.registered(s);
                assertEquals(s.getName(), d.name);
                assertEquals(s.getIp(), d.ip);
                assertNotNull(DeviceListManager.getInstance().findDeviceByUuid(s.getUdn()));
            }
            assertTrue(events.contains("Action_Device_Added"));
        } finally {
            DeviceActionNotifier.getInstance().deleteObserver(observer);
        }
    }

    @Test
    public void theRepeatedSearchFindsASpeakerThatComesLater() throws Exception {
        host = AppHost.start();
        // the IP scan, which probes the stand-ins' addresses, stopped first: only the search can find the speaker
        AppHost.stopIpScan();
        // A one-second pause after the IP scan stops, before the late speaker exists.
        AppHost.waitFor(() -> false, 1000);
        StandInSpeaker late = StandInSpeakers.start(java.util.Collections.singletonList("Late"), 80).get(0);
        host.speakers.add(late);
        // The late speaker's address and SSDP port are added to the app's search targets. The
        // repeated search can reach it only through this entry.
        config.AppConfig.upnpSearchTargets.add(late.getIp() + ":" + StandInSpeaker.SSDP_PORT);
        assertTrue(AppHost.waitFor(() -> found(late), 15000));
    }

    @Test
    public void aSpeakerThatLeavesIsRemovedAndTheLossBroadcast() throws Exception {
        host = AppHost.start("Den", "Kitchen");
        StandInSpeaker den = host.speakers.get(0);
        StandInSpeaker kitchen = host.speakers.get(1);
        assertTrue(AppHost.waitFor(() -> found(den) && found(kitchen), 20000));
        // the IP scan's first probe finds the speakers too: its search round and their first polls end first
        AppHost.waitFor(() -> false, 3000);
        AtomicInteger lost = new AtomicInteger();
        // Counts each broadcast with the loss action. The count only needs to rise above zero.
        WAApplication.instance.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lost.incrementAndGet();
            }
        }, new IntentFilter("device losed"));
        // Den is made the app's current device before it stops, so the device lost is the one in
        // use.
        WAApplication.instance.currentDevice = UpnpDeviceManager.getInstance().getDevice(den.getUdn());

        den.stop();

        // The speaker must be gone from all three places: the UPnP manager, the device list and
        // the ping registry.
        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDevice(den.getUdn()) == null
                && DeviceListManager.getInstance().findDeviceByUuid(den.getUdn()) == null
                && PingThreadRegistry.getInstance().get(den.getUdn()) == null, 10000));
        assertTrue(AppHost.waitFor(() -> lost.get() > 0, 5000));
        assertNotNull("the other speaker stays", UpnpDeviceManager.getInstance().getDevice(kitchen.getUdn()));
    }
}
