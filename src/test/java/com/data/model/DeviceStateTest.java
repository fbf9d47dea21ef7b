/*
 * Checks how DeviceState accepts or rejects reported values. The volume is checked against the
 * seek-bar throttle, and volume and channel against one shared timestamp. It also covers the
 * polled play position after new track metadata, and the battery level against a cap and a global
 * switch. Each test builds its own DeviceState; only the battery test touches shared state.
 */
package com.data.model;

import static org.junit.Assert.assertEquals;

import config.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules DeviceState applies to what the poll and the events report. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    @Test
    public void volumeIsHeldWhileTheUserDragsUnlessUpnpVersionIs1000OrMore() {
        DeviceState s = new DeviceState();
        s.updateVolume(20);
        assertEquals(20, s.getVolume());
        // the volume seek bar holds the throttle from touch to release
        s.volumeThrottle.setBlocked(true);
        s.volumeThrottle.markActive();
        s.updateVolume(30);
        assertEquals(20, s.getVolume());
        // upnp_version 1000 and up: the throttle no longer applies
        s.pollCount = 1000;
        s.updateVolume(30);
        assertEquals(30, s.getVolume());
    }

    @Test
    public void timestampedVolumeAndChannelRejectOlderUpdates() {
        DeviceState s = new DeviceState();
        s.setVolumeIfNewer(40, "5000");
        s.setVolumeIfNewer(41, "4000");
        assertEquals("older", 40, s.getVolume());
        s.setChannelIfNewer(1, "4500");
        // The stamp 4500 is below the 5000 stored by the volume, so the channel keeps its initial
        // 0.
        assertEquals("older than the volume's stamp they share", 0, s.getChannel());
        s.setChannelIfNewer(1, "0");
        assertEquals("0 is always taken", 1, s.getChannel());
        s.setVolumeIfNewer(42, "70000");
        // 8000 lies 62000 ms behind the stored 70000, more than the 60 s gap, so it is taken. The
        // stamp becomes 8000, which makes 7000 older and rejected.
        s.setVolumeIfNewer(43, "8000");
        assertEquals("a gap over 60 s starts the order afresh", 43, s.getVolume());
        s.setVolumeIfNewer(44, "7000");
        assertEquals(43, s.getVolume());
    }

    @Test
    public void newTrackMetadataHoldsThePolledPositionForSixSeconds() {
        DeviceState s = new DeviceState();
        s.pollCount = 1000;
        s.updateTickTime(5);
        assertEquals(5, s.getTickTime());
        // New metadata starts the hold, so the polled 9 right after it is ignored and the position
        // stays 5.
        s.setAlbumJson("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><item><dc:title"
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\">Song</dc:title></item></DIDL-Lite>");
        s.updateTickTime(9);
        assertEquals(5, s.getTickTime());
    }

    @Test
    public void batteryLevelIsCappedAndIgnoredWhenDisabled() {
        DeviceState s = new DeviceState();
        s.setBattery(1, 150);
        assertEquals(100, s.getBatteryLevel());
        // A global flag: it is reset in finally so that a failed assertion cannot leave the
        // battery ignored for later tests in the same JVM.
        AppConfig.batteryDisabled = true;
        try {
            s.setBattery(0, 40);
            assertEquals(100, s.getBatteryLevel());
            // Charging stays 1 from the first call, so the 0 is ignored along with the level.
            assertEquals(1, s.getBatteryCharging());
        } finally {
            AppConfig.batteryDisabled = false;
        }
    }
}
