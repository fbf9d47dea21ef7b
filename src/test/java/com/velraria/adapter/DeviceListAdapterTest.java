package com.velraria.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.app.data.DeviceNameApi;
import com.data.model.DeviceItem;
import com.data.model.PlayState;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceStore;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.h.e.device.DeviceActionNotifier;
import com.h.http.TextResponseHandler;
import com.h.ui.dialog.DragHolderPopup;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.StandInSpeaker;

/** The dashboard's speaker list and what its rows do, with two stand-in speakers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapterTest {

    private AppHost host;
    private StandInSpeaker den;
    private StandInSpeaker kitchen;
    /**
     * Kept so that teardown can walk the activity through pause, stop and destroy.
     */
    private ActivityController<MusicContentPagersActivity> controller;
    /**
     * The dashboard list whose child views the helpers below search.
     */
    private ListView list;

    @Before
    public void start() throws Exception {
        host = AppHost.start("Den", "Kitchen");
        den = host.speakers.get(0);
        kitchen = host.speakers.get(1);
        // Discovery runs in the background, so this waits up to 20 seconds for both speakers
        // before the activity is built.
        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDeviceCount() >= 2, 20000));
        controller = Robolectric.buildActivity(MusicContentPagersActivity.class).setup();
        list = controller.get().findViewById(R.id.vlist);
        // Rows are bound after the activity is shown, so their appearance is awaited separately.
        assertTrue(AppHost.waitFor(() -> row("Den") != null && row("Kitchen") != null, 10000));
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        host.stop();
    }

    /** The row on screen that shows this speaker name, or null. */
    private View row(String name) {
        // Only the child views currently laid out are scanned, so a row scrolled out of view gives
        // null; the drag-hint test calls getView directly for that reason.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.drag_handle_title);
            // getText returns a CharSequence, so contentEquals compares it with the String without
            // converting it.
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the row is not on screen.
     */
    private View in(String name, int id) {
        View row = row(name);
        return row == null ? null : row.findViewById(id);
    }

    private DeviceItem item(StandInSpeaker s) {
        return UpnpDeviceManager.getInstance().getDevice(s.getUdn());
    }

    @Test
    public void eachSpeakerHasARowWithWhatItPlaysAndItsVolume() throws Exception {
        List<DeviceItem> items = ((DeviceListAdapter) list.getAdapter()).getItems();
        // The adapter holds the two speakers plus three placeholder items; the item at index 2
        // carries the uuid that marks the drag-hint row.
        assertEquals("two speakers and three placeholder rows", 5, items.size());
        assertEquals("end release first uuid", items.get(2).uuid);
        for (String name : new String[] {"Den", "Kitchen"}) {
            // Only the full speaker row layout has the play-state view; the group-member row
            // checked later lacks it.
            assertNotNull("the speaker row layout", in(name, R.id.vplay_state));
            assertEquals("Stand-in Song", ((TextView) in(name, R.id.vsong_title)).getText().toString());
            assertEquals("Stand-in Artist", ((TextView) in(name, R.id.vsong_singer)).getText().toString());
            assertEquals(30, ((SeekBar) in(name, R.id.vdevice_select_volseeker)).getProgress());
            assertEquals(View.GONE, in(name, R.id.vdev_update_new).getVisibility());
        }
        // the firmware-update badge shows once the speaker's state says an update waits
        item(den).deviceState.setFirmwareVersion(1);
        ((DeviceListAdapter) list.getAdapter()).notifyDataSetChanged();
        // The row is rebound after notifyDataSetChanged, so the badge's visibility is polled
        // instead of read at once.
        assertTrue(AppHost.waitFor(() -> in("Den", R.id.vdev_update_new).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, in("Kitchen", R.id.vdev_update_new).getVisibility());
    }

    @Test
    public void theRowVolumeSetsThatSpeakersVolume() throws Exception {
        // The listener is called by hand in the order a real drag produces: start, a user progress
        // change, then stop.
        SeekBar bar = (SeekBar) in("Kitchen", R.id.vdevice_select_volseeker);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(45);
        l.onProgressChanged(bar, 45, true);
        l.onStopTrackingTouch(bar);
        // Kitchen reaching 45 while Den stays at 30 shows that the command goes only to the
        // speaker of that row.
        assertTrue(AppHost.waitFor(() -> kitchen.getVolume() == 45, 10000));
        assertEquals(30, den.getVolume());
        assertEquals(45, item(kitchen).deviceState.getVolume());
    }

    @Test
    public void theChannelButtonStepsStereoLeftRight() throws Exception {
        // Each click moves the channel one step, from 0 to 1 and then to 2, and only on Den.
        in("Den", R.id.vdevice_select_channel_bar).performClick();
        assertTrue(AppHost.waitFor(() -> den.getChannel() == 1, 10000));
        in("Den", R.id.vdevice_select_channel_bar).performClick();
        assertTrue(AppHost.waitFor(() -> den.getChannel() == 2, 10000));
        assertEquals(0, kitchen.getChannel());
    }

    @Test
    public void thePlayIconPlaysAndPausesThatSpeaker() throws Exception {
        assertEquals("STOPPED", den.getTransportState());
        in("Den", R.id.vplay_state).performClick();
        // Both the speaker and the app's cached play status have to reach PLAYING; a second click
        // then pauses.
        assertTrue(AppHost.waitFor(() -> "PLAYING".equals(den.getTransportState())
                && "PLAYING".equals(item(den).deviceState.getPlayStatus()), 10000));
        in("Den", R.id.vplay_state).performClick();
        assertTrue(AppHost.waitFor(() -> "PAUSED_PLAYBACK".equals(den.getTransportState()), 10000));
        assertEquals("STOPPED", kitchen.getTransportState());
    }

    @Test
    public void aTappedRowBecomesTheCurrentSpeakerAndItsSettingsOpenTheMenu() throws Exception {
        // Tapping a row sets WAApplication.instance.currentDevice to that speaker's DeviceItem.
        row("Den").performClick();
        assertSame(item(den), WAApplication.instance.currentDevice);
        ((DeviceListAdapter) list.getAdapter()).notifyDataSetChanged();
        // The second child of each row carries the selection border, so only the current speaker's
        // row has a background.
        assertTrue("the selection border", AppHost.waitFor(() -> ((ViewGroup) row("Den")).getChildAt(1).getBackground() != null
                && ((ViewGroup) row("Kitchen")).getChildAt(1).getBackground() == null, 5000));

        in("Den", R.id.vmenu_setting_device).performClick();
        // The settings popup is found through the application shadow's record of the most recently
        // shown popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView entries = popup.getContentView().findViewById(R.id.vlist);
        // Position 0 is the header view, which shows the speaker's name.
        assertEquals("Den", ((TextView) entries.getAdapter().getView(0, null, entries).findViewById(R.id.vname)).getText().toString());
        // Adding a header wraps the list adapter in a HeaderViewListAdapter, so it is unwrapped to
        // reach the menu entries.
        List<PlayState> shown = ((TimerOptionAdapter) ((android.widget.HeaderViewListAdapter) entries.getAdapter()).getWrappedAdapter()).getItems();
        // The loop keeps the last entry whose state is STATE_READY; that entry is the About Device
        // item.
        int about = -1;
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).state == PlayState.STATE_READY) {
                about = i;
            }
        }
        assertEquals("About Device", shown.get(about).name);
        // performItemClick counts header views, so the header count is added to the item's index.
        entries.performItemClick(null, about + entries.getHeaderViewsCount(), 0);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AboutDeviceActivity.class.getName(), next.getComponent().getClassName());
        // Choosing a menu entry sets selectedDevice, separate from the currentDevice set by
        // tapping the row.
        assertSame(item(den), WAApplication.instance.selectedDevice);
    }

    @Test
    public void theDragHintRowOpensTheDragHintPopup() throws Exception {
        // the row after the two speakers (drawn as the list draws it; it may sit below the visible part)
        View hintRow = list.getAdapter().getView(2, null, list);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.drag_msg_placeholder),
                ((TextView) hintRow.findViewById(R.id.vendrelease_first_hinter)).getText().toString());
        // Clicking the hint row opens a DragHolderPopup, whose back view closes it again.
        hintRow.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof DragHolderPopup);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.vback).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aGroupMembersRowSetsItsVolumeAndChannelThroughItsMaster() throws Exception {
        // Kitchen joins Den's group: the app keeps it as Den's member (DeviceStore, router = Den)
        DeviceItem member = new DeviceItem();
        // The member's role is "slave", it uses Kitchen's IP address, and its router is Den's UDN;
        // putting it in DeviceStore and notifying adds it as a separate row.
        member.uuid = "uuid:member-of-den";
        member.role = "slave";
        member.name = "Patio";
        member.ip = kitchen.getIp();
        member.router = den.getUdn();
        DeviceStore.getInstance().putDevice(member.uuid, member);
        DeviceActionNotifier.getInstance().notifyDeviceAdded();
        assertTrue(AppHost.waitFor(() -> row("Patio") != null, 10000));
        // A member row uses the smaller layout with no play-state view.
        assertNull("the member row layout", in("Patio", R.id.vplay_state));
        SeekBar bar = (SeekBar) in("Patio", R.id.vdevice_select_volseeker);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(15);
        l.onProgressChanged(bar, 15, true);
        l.onStopTrackingTouch(bar);
        in("Patio", R.id.vdevice_select_channel_bar).performClick();
        // The member's volume and channel changes arrive at Kitchen, the speaker at the member's
        // IP, while Den's volume and channel stay as they were.
        assertTrue(AppHost.waitFor(() -> kitchen.getVolume() == 15 && kitchen.getChannel() == 1, 10000));
        assertEquals(30, den.getVolume());
        assertEquals(0, den.getChannel());
    }

    @Test
    public void aGroupMembersNameAndStatusGoThroughItsMaster() throws Exception {
        DeviceItem master = item(den);
        DeviceItem slave = item(kitchen);
        // The anonymous callback can only write to an effectively final holder, so the reply goes
        // into an AtomicReference that the poll below reads.
        AtomicReference<String> reply = new AtomicReference<>();
        // The name is given for the slave; Kitchen takes the new name, and Den keeps its own, as
        // checked at the end of the test.
        DeviceNameApi.groupWithNameAndCallback(master, slave, "Patio Room", new TextResponseHandler());
        assertTrue(AppHost.waitFor(() -> "Patio Room".equals(kitchen.getName()), 10000));
        DeviceNameApi.groupWithCallback(master, slave, new TextResponseHandler() {
            @Override
            public void onSuccessText(String text) {
                reply.set(text);
            }
        });
        assertTrue(AppHost.waitFor(() -> reply.get() != null, 10000));
        // The status reply is JSON text that carries the slave's new DeviceName.
        assertTrue(reply.get(), reply.get().contains("\"DeviceName\":\"Patio Room\""));
        assertEquals("Den", den.getName());
        assertEquals(30, den.getVolume());
    }
}
