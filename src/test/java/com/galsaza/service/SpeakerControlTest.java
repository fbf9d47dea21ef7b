package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.app.data.event.EventBus;
import com.app.data.event.EventType;
import com.app.data.event.UpdateEvent;
import com.data.model.DeviceItem;
import com.data.model.DeviceListManager;
import com.data.model.DeviceProperty;
import com.data.model.DeviceState;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.upnp.ControlInfoCallback;
import com.h.e.device.ActionEvent;
import com.h.e.device.DeviceActionNotifier;
import com.h.e.playback.PlayAllNotifier;
import config.AppConfig;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import standin.StandInSpeaker;

/**
 * Controlling one speaker through the DlnaPlayerController that discovery made for it, and following
 * its state, against a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerControlTest {

    private AppHost host;
    private StandInSpeaker speaker;
    private DeviceItem item;
    private DeviceState state;
    private DlnaPlayerController controller;
    /**
     * The observer is called from the app's threads while the test reads the list, so a
     * copy-on-write list is used.
     */
    private final List<String> actions = new CopyOnWriteArrayList<>();
    private final Observer actionObserver = (o, arg) -> actions.add(((ActionEvent) arg).getData().action);

    @Before
    public void discover() throws Exception {
        host = AppHost.start("Den");
        speaker = host.speakers.get(0);
        String udn = speaker.getUdn();
        // registered as a master with its controller, its three subscriptions in place
        assertTrue(AppHost.waitFor(() -> {
            DeviceItem d = UpnpDeviceManager.getInstance().getDevice(udn);
            return d != null && "master".equals(d.role) && "Den".equals(d.name)
                    && PingThreadRegistry.getInstance().get(udn) != null && speaker.getSubscriptionCount() >= 3;
        }, 20000));
        item = UpnpDeviceManager.getInstance().getDevice(udn);
        state = item.deviceState;
        controller = PingThreadRegistry.getInstance().get(udn);
        // Added only after discovery has settled, so the list holds actions caused by the test
        // itself.
        DeviceActionNotifier.getInstance().addObserver(actionObserver);
    }

    @After
    public void stop() {
        DeviceActionNotifier.getInstance().deleteObserver(actionObserver);
        // These are app-wide and some tests set them, so they return to 0 and null before the next
        // test.
        WAApplication.connectionMode = 0;
        WAApplication.instance.currentDevice = null;
        host.stop();
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // One 10 s limit shared by most checks in this class.
        return AppHost.waitFor(condition, 10000);
    }

    /** Leaves only the events to bring the speaker's changes in. */
    private void stopPoll() {
        controller.pollTimer.cancel();
    }

    @Test
    public void setVolumeSendsSetVolumeAndDropsACallWithin150ms() throws Exception {
        // 44 is sent and 45 follows within 150 ms, so 45 is dropped. After a 1 s pause the speaker
        // still reads 44. Then 46, sent well over 150 ms later, goes through.
        controller.setVolume(44);
        controller.setVolume(45);
        assertTrue(waitFor(() -> speaker.getVolume() == 44));
        AppHost.waitFor(() -> false, 1000);
        assertEquals("the second call came within 150 ms", 44, speaker.getVolume());
        controller.setVolume(46);
        assertTrue(waitFor(() -> speaker.getVolume() == 46));
    }

    @Test
    public void setMuteSendsSetChannel() throws Exception {
        // The mute value travels as the speaker's channel, 2 and then 1.
        controller.setMute(2);
        assertTrue(waitFor(() -> speaker.getChannel() == 2));
        controller.setMute(1);
        assertTrue(waitFor(() -> speaker.getChannel() == 1));
    }

    @Test
    public void refreshQueuePlaysAndRefreshPlaybackPauses() throws Exception {
        controller.refreshQueue();
        assertTrue(waitFor(() -> speaker.getTransportState().equals("PLAYING")));
        controller.refreshPlayback();
        assertTrue(waitFor(() -> speaker.getTransportState().equals("PAUSED_PLAYBACK")));
    }

    @Test
    public void getDeviceStatusReadsTheStatusJson() throws Exception {
        // Renamed before the call, so a match shows the status was read from the speaker now
        // rather than from discovery.
        speaker.setName("Attic");
        AtomicReference<Map> result = new AtomicReference<>();
        DlnaPlayerController.getDeviceStatus(DeviceListManager.getInstance().findDeviceByUuid(speaker.getUdn()),
                new ControlInfoCallback() {
                    @Override
                    public void onSuccess(Map r) {
                        result.set(r);
                    }
                });
        assertTrue(waitFor(() -> result.get() != null));
        // The callback's map holds the status as JSON text under "Status", parsed here into
        // DeviceProperty.
        DeviceProperty status = DeviceProperty.fromJson(result.get().get("Status").toString());
        assertEquals("Attic", status.deviceName);
        assertEquals(speaker.getUartPort(), (int) status.uartPassPort);
    }

    @Test
    public void changesOnTheSpeakerReachDeviceStateThroughEvents() throws Exception {
        // With the poll cancelled, each change below can reach the state only by a UPnP event.
        stopPoll();
        speaker.setVolume(57);
        assertTrue(waitFor(() -> state.getVolume() == 57));
        assertTrue(actions.contains("Action_Update_DragUI_Volume"));
        speaker.setChannel(2);
        assertTrue(waitFor(() -> state.getChannel() == 2));
        assertTrue(actions.contains("Action_Update_DragUI_Channel"));
        speaker.play();
        assertTrue(waitFor(() -> state.getPlayStatus().equals("PLAYING")));
        speaker.setName("Attic");
        assertTrue(waitFor(() -> item.name.equals("Attic")));
        // A rename is announced as Action_Device_Added.
        assertTrue(actions.contains("Action_Device_Added"));
    }

    @Test
    public void thePollBringsInWhatNoEventCarries() throws Exception {
        // The poll is left running here, because battery level and charging arrive only through
        // it.
        speaker.setBattery(1, 80);
        assertTrue(waitFor(() -> state.getBatteryLevel() == 80 && state.getBatteryCharging() == 1));
        assertTrue(actions.contains("Action_Update_DragUI_All"));
    }

    @Test
    public void theProgressTickAdvancesTheCurrentSpeakersPositionEachSecond() throws Exception {
        stopPoll();
        // These two settings make Den the speaker whose position the progress tick advances.
        WAApplication.connectionMode = 1;
        WAApplication.instance.versionNameCache = speaker.getUdn();
        speaker.play();
        assertTrue(waitFor(() -> state.getPlayStatus().equals("PLAYING") && state.getTrackDuration() == 200));
        // Worked case: the position starts at 10, and two one-second ticks bring it to at least
        // 12. The 4 s limit leaves margin.
        state.setTickTime(10);
        assertTrue(AppHost.waitFor(() -> state.getTickTime() >= 12, 4000));
    }

    @Test
    public void aResubscriptionKeepsThePositionOfTheTrackPlaying() throws Exception {
        stopPoll();
        speaker.play();
        // Also waits for tickThrottle to go inactive, so the checks below start from a settled
        // state after the play event.
        assertTrue(waitFor(() -> state.getPlayStatus().equals("PLAYING") && !state.tickThrottle.isActive()));
        // subscribed again (as the poll does when the speaker holds fewer than two): the initial event
        // carries the same track and its duration
        controller.subscribeAll();
        // Six means the three subscriptions from start-up plus three new ones.
        assertTrue(waitFor(() -> speaker.getSubscriptionCount() >= 6));
        // assertFalse over a full 3 s: the tick time must never reach the track's duration in that
        // span.
        assertFalse("the position was set to the track's end",
                AppHost.waitFor(() -> state.getTickTime() == state.getTrackDuration(), 3000));
    }

    @Test
    public void currentSpeakersChangesGoToTheEventBusAndAsBroadcasts() throws Exception {
        // Only the current device's changes are checked here, so Den is made current first.
        WAApplication.instance.currentDevice = item;
        List<EventType> types = new CopyOnWriteArrayList<>();
        Observer bus = (o, arg) -> types.add(((UpdateEvent) arg).getType());
        EventBus.getInstance().addObserver(bus);
        List<String> uuids = new CopyOnWriteArrayList<>();
        WAApplication.instance.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uuids.add(intent.getStringExtra("DeviceUUID"));
            }
        }, new IntentFilter("volume update "));
        try {
            speaker.setVolume(61);
            assertTrue(waitFor(() -> types.contains(EventType.TYPE_UPDATE_VOLUME) && uuids.contains(speaker.getUdn())));
        } finally {
            EventBus.getInstance().deleteObserver(bus);
        }
    }

    @Test
    public void theUartChannelCarriesMcuFramesBothWays() throws Exception {
        WAApplication.instance.currentDevice = item;
        // discovery attaches the UART client just after it registers the controller
        assertTrue(waitFor(() -> controller.getUartClient() != null));
        // USB and SD card presence come from the speaker as MCU frames and set flags on the item.
        speaker.setUsbPresent(true);
        assertTrue(waitFor(() -> item.usbDiskConnected));
        speaker.setSdCardPresent(true);
        assertTrue(waitFor(() -> item.tfCardInserted));
        // Each frame sets a value on the speaker, and the answer sets the same value on the item.
        // T05 gives treble 5 and B-3 gives bass -3.
        controller.getUartClient().send("MCU+PAS+T05&");
        assertTrue(waitFor(() -> speaker.getTreble() == 5 && item.treble == 5));
        controller.getUartClient().send("MCU+PAS+B-3&");
        assertTrue(waitFor(() -> speaker.getBass() == -3 && item.bass == -3));
        // two commands in one frame: both answers come back in one write
        controller.getUartClient().send("MCU+PAS+T02&MCU+PAS+B04&");
        assertTrue(waitFor(() -> item.treble == 2 && item.bass == 4));
        speaker.setUsbPresent(false);
        assertTrue(waitFor(() -> !item.usbDiskConnected));
    }

    @Test
    public void pingServiceKeepsAReachableSpeakerFreshInTheRegistry() throws Exception {
        // With the search targets cleared and a short pause, no search answer can refresh the
        // registry. Any later advance of lastSeen must come from the ping service.
        AppConfig.upnpSearchTargets.clear();
        AppHost.waitFor(() -> false, 500);
        RemoteDeviceIdentity identity = WAApplication.instance.upnpManager.getRegistry()
                .getRemoteDevice(speaker.getUdn()).f();
        // lastSeen is captured once and compared against later reads of the same identity object.
        long seen = identity.lastSeen;
        assertTrue("refreshed with no search answered", waitFor(() -> identity.lastSeen > seen));
    }

    @Test
    public void slavesInThePolledSlaveListEnterAndLeaveTheDeviceStore() throws Exception {
        // A polled slave list with one slave, Porch, on channel 1. The poll must place it in
        // DeviceStore under Den's UDN.
        speaker.setSlaveList("{\"slaves\":1,\"slave_list\":[{\"ip\":\"127.0.0.99\",\"mask\":\"0\",\"volume\":20,"
                + "\"mute\":\"0\",\"channel\":1,\"version\":\"1.0\",\"uuid\":\"uuid:porch\",\"name\":\"Porch\",\"ssid\":\"Net\"}]}");
        assertTrue(waitFor(() -> DeviceStore.getInstance().getSlavesOf(speaker.getUdn()).size() == 1));
        DeviceItem slave = DeviceStore.getInstance().getDevice("uuid:porch");
        assertEquals("Porch", slave.name);
        assertEquals(1, slave.deviceState.getChannel());
        assertTrue(actions.contains("Action_Update_DragUI_Slave_Add"));
        // An empty list must take Porch out again and report the removal.
        speaker.setSlaveList("{\"slaves\":0,\"slave_list\":[]}");
        assertTrue(waitFor(() -> DeviceStore.getInstance().getSlavesOf(speaker.getUdn()).isEmpty()));
        assertTrue(actions.contains("Action_Update_DragUI_Slave_Removed"));
    }

    @Test
    public void thePlayStateMonitorReportsToPlayAllObservers() throws Exception {
        List<Object> events = new CopyOnWriteArrayList<>();
        Observer observer = (o, arg) -> events.add(arg);
        PlayAllNotifier.getInstance().addObserver(observer);
        try {
            speaker.play();
            // Any event on PlayAllNotifier after play counts, within 10 s.
            assertTrue(AppHost.waitFor(() -> !events.isEmpty(), 10000));
        } finally {
            PlayAllNotifier.getInstance().deleteObserver(observer);
        }
    }
}
