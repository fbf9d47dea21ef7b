package com.galsaza.service.ipscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.data.model.DeviceItem;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.SharedMapHolder;
import com.galsaza.service.UpnpDeviceManager;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import standin.StandInSpeaker;
import standin.StandInSpeakers;

/** The IP scan (gaps/03 J12, J13): started with the app, it finds a speaker no search reaches and has it discovered. */
@RunWith(RobolectricTestRunner.class)
public class IPScanServiceTest {

    private AppHost host;
    private ServiceController<IPScanService> scan;

    @After
    public void stop() {
        if (scan != null) {
            scan.destroy();
        }
        host.stop();
    }

    @Test
    public void theScanFindsASpeakerOnItsProbePortAndTheReceiverHasItDiscovered() throws Exception {
        host = AppHost.start();
        // the app asked for the service at start-up; creating it is the host's part
        Intent started = shadowOf(WAApplication.instance).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(IPScanService.class.getName())) {
            started = shadowOf(WAApplication.instance).getNextStartedService();
        }
        assertNotNull("IPScanService started", started);
        // not among the search targets: only the scan (around AppConfig.ipScanAddress) can lead to it
        StandInSpeaker hidden = StandInSpeakers.start(Collections.singletonList("Hidden"), 80).get(0);
        host.speakers.add(hidden);
        scan = Robolectric.buildService(IPScanService.class, started).create();

        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDevice(hidden.getUdn()) != null, 20000));
        DeviceItem d = UpnpDeviceManager.getInstance().getDevice(hidden.getUdn());
        assertEquals(hidden.getIp(), d.ip);
        assertNotNull(SharedMapHolder.sharedMap.get(hidden.getIp()));
    }
}
