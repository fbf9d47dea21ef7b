package com.galsaza.service.ipscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.data.model.DeviceItem;
import com.galsaza.app.AppHost;
import com.galsaza.service.SharedMapHolder;
import com.galsaza.service.UpnpDeviceManager;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInSpeaker;
import standin.StandInSpeakers;

/** The IP scan: started with the app, it finds a speaker no search reaches and has it discovered. */
@RunWith(RobolectricTestRunner.class)
public class IPScanServiceTest {

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theScanFindsASpeakerOnItsProbePortAndTheReceiverHasItDiscovered() throws Exception {
        host = AppHost.start();
        // not among the search targets: only the scan (around AppConfig.ipScanAddress) that the app started can lead to it
        StandInSpeaker hidden = StandInSpeakers.start(Collections.singletonList("Hidden"), 80).get(0);
        host.speakers.add(hidden);

        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDevice(hidden.getUdn()) != null, 20000));
        DeviceItem d = UpnpDeviceManager.getInstance().getDevice(hidden.getUdn());
        assertEquals(hidden.getIp(), d.ip);
        assertNotNull(SharedMapHolder.sharedMap.get(hidden.getIp()));
    }
}
