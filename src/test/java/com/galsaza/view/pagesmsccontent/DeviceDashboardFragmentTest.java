package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.app.data.ReleaseNoteVersions;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceStore;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.DeviceOptionMenuActivity;
import com.velraria.adapter.DevicePagerAdapter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.StandInSpeaker;

/** One speaker's page of the dashboard: rename, light, model image, upgrade icon, silent-upgrade time. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDashboardFragmentTest {

    private AppHost host;
    private MusicContentPagersActivity activity;

    @After
    public void stop() throws InterruptedException {
        DashboardFragmentTest.finish();
        host.stop();
        DeviceStore.getInstance().clear();
    }

    /** In edit mode: types the name into the current page's rename field and presses Enter. */
    private void rename(String name) {
        // The rename field appears only after its button is pressed, and it starts with the name
        // the page shows.
        DashboardFragmentTest.onPage(activity, R.id.device_rename_btn).performClick();
        EditText edit = DashboardFragmentTest.onPage(activity, R.id.device_rename_edit);
        assertEquals(View.VISIBLE, DashboardFragmentTest.onPage(activity, R.id.device_rename).getVisibility());
        assertEquals(((TextView) DashboardFragmentTest.onPage(activity, R.id.device_name)).getText().toString(),
                edit.getText().toString());
        edit.setText(name);
        // Both the down and the up of Enter are sent, as a real key press gives them.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The drawable resource the current page's model image shows. */
    private int modelImage(int page) {
        DashBoardViewPager pager = activity.findViewById(R.id.device_list);
        // Reads the page at the given index, not the pager's current page; the shadow reports
        // which resource id the drawable was created from.
        ImageView image = ((DevicePagerAdapter) pager.getAdapter()).getFragment(page).getView().findViewById(R.id.pager_img);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void renamingOnThePageRenamesTheSpeaker() throws Exception {
        host = AppHost.start("Den", "Kitchen");
        activity = DashboardFragmentTest.startMainScreen(host);
        StandInSpeaker speaker = DashboardFragmentTest.current(host);
        // Whichever speaker is not current: index 1 if the current speaker is the first, else 0.
        StandInSpeaker other = host.speakers.get(speaker == host.speakers.get(0) ? 1 : 0);
        // a name another speaker has (in any case) is refused
        activity.findViewById(R.id.vback).performClick();
        // The other speaker's name in upper case is still refused, so the duplicate check ignores
        // case.
        rename(other.getName().toUpperCase());
        assertTrue(ShadowToast.showedCustomToast("This name is already in use.", R.id.vtitle));
        AppHost.waitFor(() -> false, 1000);
        // Holds as long as the speaker's name is still Den or Kitchen, that is, the refused name
        // never reached it.
        assertEquals(speaker.getName().equals("Den") ? "Den" : "Kitchen", speaker.getName());
        // a new one is sent to the speaker, and the page shows it once the app reads it back
        rename("Patio");
        // First the speaker gets the name, then the page shows it once it is read back; the
        // current device's record carries it as well.
        assertTrue(AppHost.waitFor(() -> speaker.getName().equals("Patio"), 5000));
        assertTrue(AppHost.waitFor(() -> DashboardFragmentTest.pageNames(activity).contains("Patio"), 10000));
        assertEquals("Patio", WAApplication.instance.currentDevice.name);
    }

    @Test
    public void aGroupMemberIsRenamedThroughItsMaster() throws Exception {
        host = AppHost.start("Den", "Kitchen");
        activity = DashboardFragmentTest.startMainScreen(host);
        StandInSpeaker master = DashboardFragmentTest.current(host);
        StandInSpeaker member = host.speakers.get(master == host.speakers.get(0) ? 1 : 0);
        DeviceItem slave = new DeviceItem();
        // The member's record is made by hand with the other speaker's address and name, role
        // slave and the current device as router, then stored in DeviceStore.
        slave.uuid = "uuid:slave-of-" + master.getName();
        slave.ip = member.getIp();
        slave.name = member.getName();
        slave.role = "slave";
        slave.router = WAApplication.instance.currentDevice.uuid;
        DeviceStore.getInstance().putDevice(slave.uuid, slave);
        activity.findViewById(R.id.vback).performClick();
        // the member is the current speaker (the rename acts on the app's current speaker)
        WAApplication.instance.currentDevice = slave;
        rename("Loft");
        assertTrue(AppHost.waitFor(() -> member.getName().equals("Loft"), 5000));
        // The hand-made record itself is updated to Loft after the speaker answers.
        assertTrue(AppHost.waitFor(() -> "Loft".equals(slave.name), 5000));
    }

    @Test
    public void theLightAndTheModelImage() throws Exception {
        // Den starts with light mode 1, which the page shows as the portable image; the switch
        // sets mode 0 and the image becomes the off variant.
        host = AppHost.start(s -> s.setLightMode(1), "Den");
        StandInSpeaker den = host.speakers.get(0);
        activity = DashboardFragmentTest.startMainScreen(host);
        // a portable speaker with its light on
        assertTrue(AppHost.waitFor(() -> modelImage(0) == R.drawable.devicemanage_devicelist_model_portable, 5000));
        DashboardFragmentTest.onPage(activity, R.id.change_light).performClick();
        assertTrue(AppHost.waitFor(() -> den.getLightMode() == 0, 5000));
        assertTrue(AppHost.waitFor(() -> modelImage(0) == R.drawable.devicemanage_devicelist_model_off_portable, 5000));
        // The page also records the off state under the device's ssidName in the static
        // deviceCheckedStates map.
        assertEquals(Boolean.FALSE, DashboardFragment.deviceCheckedStates.get(WAApplication.instance.currentDevice.ssidName));
    }

    @Test
    public void upgradeIconAndSilentUpgradeTime() throws Exception {
        host = AppHost.start(s -> s.setFirmware("4.2.1300"), "Den");
        StandInSpeaker den = host.speakers.get(0);
        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDevice(den.getUdn()) != null, 20000));
        // the release notes seen earlier were for an older firmware
        DeviceItem earlier = new DeviceItem();
        // Keyed by the ssidName the app gave the discovered speaker, so the record matches this
        // device.
        earlier.ssidName = UpnpDeviceManager.getInstance().getDevice(den.getUdn()).ssidName;
        earlier.status.firmware = "4.2.1200";
        earlier.status.mcuVersion = "1";
        // Recorded before the main screen starts, so the page sees it when it first shows;
        // 4.2.1200 is older than the 4.2.1300 the speaker reports, and the icon shows.
        ReleaseNoteVersions.recordVersion(earlier);
        activity = DashboardFragmentTest.startMainScreen(host);
        View upgrade = DashboardFragmentTest.onPage(activity, R.id.device_upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        // The icon opens the option menu at upgrade_firmware.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceOptionMenuActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("upgrade_firmware", intent.getStringExtra("goto"));
        // the page sets the silent-upgrade window on the speaker: 2:00 local time to 2:00, in UTC
        assertTrue(AppHost.waitFor(() -> den.getSilenceUpdateTime().matches("(\\d\\d:\\d\\d)_\\1"), 5000));
        // a version recorded with the MCU part 00 is a recorded version too
        earlier.status.mcuVersion = "00";
        ReleaseNoteVersions.recordVersion(earlier);
        assertTrue(ReleaseNoteVersions.hasReleaseNote(earlier));
    }
}
