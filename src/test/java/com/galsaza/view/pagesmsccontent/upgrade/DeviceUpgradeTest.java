/*
 * Runs the firmware upgrade end to end under Robolectric against a StandInSpeaker named Den, with
 * the tests setting its firmware, the version it offers and its download, install and reboot
 * times. setUp waits until UpnpDeviceManager has found the speaker with firmware 4.2.8020, and
 * then makes it the current and selected device. Activities are opened through start(), which
 * records each controller in a static list; tearDown finishes each recorded activity's lifecycle
 * before stopping the host. Tests reach LinkDeviceAddActivity either from the dashboard icon
 * through the option menu or directly with the ready_upgrade extra, and then poll the fragment in
 * vlink_add_frame for what each stage shows.
 */
package com.galsaza.view.pagesmsccontent.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.app.data.ReleaseNoteVersions;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.DashboardFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.DeviceOptionMenuActivity;
import config.AppConfig;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import standin.StandInSpeaker;

/**
 * The firmware upgrade against a stand-in speaker that downloads, installs,
 * reboots off the network and comes back with the new firmware.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUpgradeTest {

    private AppHost host;
    /**
     * The host's first speaker; tests change its firmware and timings and may stop it.
     */
    private StandInSpeaker den;
    /**
     * Static so that the static start() helper can record controllers; tearDown clears it so that
     * none carry over into the next test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the product's settings the upgrade follows (static: another test may have changed them)
        AppConfig.upgradeEnabled = AppConfig.upgradeIconEnabled = AppConfig.releaseNoteEnabled = true;
        // Gives the speaker firmware 4.2.8020, and the wait below checks that the app has read
        // that version.
        host = AppHost.start(s -> s.setFirmware("4.2.8020"), "Den");
        den = host.speakers.get(0);
        // Waits up to 20 seconds for discovery and for the first status; device() stays null until
        // the manager knows the speaker's UDN.
        assertTrue(AppHost.waitFor(() -> device() != null && "4.2.8020".equals(device().status.firmware), 20000));
        // Both application fields point at the found device before any activity is started.
        WAApplication.instance.currentDevice = device();
        WAApplication.instance.selectedDevice = device();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Each activity is taken through pause, stop and destroy in that order.
            c.pause().stop().destroy();
        }
        started.clear();
        host.stop();
    }

    private DeviceItem device() {
        // Looked up by UDN on every call, so a wait sees whichever entry the manager holds at that
        // moment.
        return UpnpDeviceManager.getInstance().getDevice(den.getUdn());
    }

    /** The speaker offers newer firmware; the app learns it from its status polls. */
    private void offer(String version) throws InterruptedException {
        den.offerFirmware(version);
        // Download and install take 4 seconds each, long enough for the page to show in-between
        // percentages; callers may override these after the method returns.
        den.downloadMs = 4000;
        den.installMs = 4000;
        // Returns only once a status poll has marked an update available with exactly this
        // version, within 20 seconds.
        assertTrue(AppHost.waitFor(() -> device().status.isVersionUpdate() && version.equals(device().status.newVersion), 20000));
    }

    /** Starts an activity; the activities end with the test. */
    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        // The controller is kept so that tearDown can finish the lifecycle that setup() began.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    private static Fragment page(FragmentActivity a) {
        // Both the setup activity and the option menu show their current page in vlink_add_frame,
        // so this returns null until a page is attached.
        return a.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    private static View view(FragmentActivity a, int id) {
        return page(a).getView().findViewById(id);
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The setup activity as the firmware page's Update button starts it: on the ready page, Update tapped. */
    private static LinkDeviceAddActivity startUpgrade(Intent intent) throws InterruptedException {
        LinkDeviceAddActivity link = start(LinkDeviceAddActivity.class, intent);
        // The ready page comes first, and its next button is what moves on to
        // DeviceUpgradeFragment; each step gets 2 seconds.
        assertTrue(AppHost.waitFor(() -> page(link) instanceof DeviceReadyPage, 2000));
        view(link, R.id.vbtn_next).performClick();
        assertTrue(AppHost.waitFor(() -> page(link) instanceof DeviceUpgradeFragment, 2000));
        return link;
    }

    private static Intent readyUpgrade() {
        // The ready_upgrade extra opens LinkDeviceAddActivity directly at the ready page, without
        // going through the dashboard and the menu.
        return new Intent(WAApplication.instance, LinkDeviceAddActivity.class).putExtra("ready_upgrade", true);
    }

    /** Records each new "type percent" the upgrade page shows until the condition holds. */
    private static List<String> watch(LinkDeviceAddActivity link, java.util.function.BooleanSupplier until) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        assertTrue(AppHost.waitFor(() -> {
            // Runs on every poll of waitFor; when the page shows neither a type nor a percent, the
            // joined text is a single space, which is how the reboot phase is recognised later.
            String now = text(link, R.id.now_type) + " " + text(link, R.id.now_percent);
            // Only changes are recorded: three polls showing the same download percentage add one
            // entry.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now)) {
                shown.add(now);
            }
            return until.getAsBoolean();
        }, 40000));
        return shown;
    }

    @Test
    public void fromTheUpgradeIconTheUpgradeRunsUntilTheSpeakerIsBackWithTheNewFirmware() throws Exception {
        // the user saw 8020 on the dashboard; the speaker has since updated itself and offers 8220
        ReleaseNoteVersions.recordVersion(device());
        den.setFirmware("4.2.8120");
        offer("4.2.8220");
        // These notes show up in the menu's textgroup after one other line, three children in all,
        // with the first note at index 1.
        host.updates.publish("portable", "4.2.8220", "Steadier Wi-Fi", "Faster start");
        // A static flag, cleared here before the dashboard starts.
        DashboardFragment.inEditMode = false;
        MusicContentPagersActivity main = start(MusicContentPagersActivity.class, null);
        // The upgrade icon must become visible within 15 seconds of the dashboard starting.
        assertTrue(AppHost.waitFor(() -> {
            View icon = main.findViewById(R.id.device_upgrade);
            return icon != null && icon.getVisibility() == View.VISIBLE;
        }, 15000));
        main.findViewById(R.id.device_upgrade).performClick();
        // The icon starts the option menu with goto set to upgrade_firmware, and the menu opened
        // with that intent shows the firmware page with the notes.
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("upgrade_firmware", menuIntent.getStringExtra("goto"));

        DeviceOptionMenuActivity menu = start(DeviceOptionMenuActivity.class, menuIntent);
        assertTrue(AppHost.waitFor(() -> page(menu) != null && ((LinearLayout) view(menu, R.id.textgroup)).getChildCount() == 3, 5000));
        assertEquals("Steadier Wi-Fi", ((TextView) ((LinearLayout) view(menu, R.id.textgroup)).getChildAt(1)).getText());
        assertEquals(View.VISIBLE, view(menu, R.id.veasy_link_next).getVisibility());
        view(menu, R.id.veasy_link_next).performClick();
        // Next starts the setup activity for a result with request code 1010, and that intent is
        // reused to start the activity below.
        ShadowActivity.IntentForResult forResult = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1010, forResult.requestCode);

        LinkDeviceAddActivity link = start(LinkDeviceAddActivity.class, forResult.intent);
        assertTrue(AppHost.waitFor(() -> page(link) instanceof DeviceReadyPage, 2000));
        // The ready page shows the offered version in vtxt1.
        assertEquals("4.2.8220", text(link, R.id.vtxt1));
        view(link, R.id.vbtn_next).performClick();
        assertTrue(AppHost.waitFor(() -> page(link) instanceof DeviceUpgradeFragment, 2000));
        List<String> shown = watch(link, () -> view(link, R.id.upgrade_successfully).getVisibility() == View.VISIBLE);
        String downloading = link.getString(R.string.harman_updatespeaker_download);
        String installing = link.getString(R.string.harman_updatespeaker_upgrade);
        // Each phase must have shown a percentage strictly between 0 and 100, so progress was
        // reported and not only the start and the end.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith(downloading) && !s.endsWith(" 0%") && !s.endsWith("100%")));
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith(installing) && !s.endsWith(" 0%") && !s.endsWith("100%")));
        // the reboot countdown came before: the speaker had left the network
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.trim().isEmpty()));
        // Both the speaker and the app's polled status report the new firmware, and versionUpdate
        // reads 0 because nothing newer is offered.
        assertEquals("4.2.8220", den.getFirmware());
        assertEquals("4.2.8220", device().status.firmware);
        assertEquals("0", device().status.versionUpdate);

        view(link, R.id.vbtn_done).performClick();
        assertTrue(link.isFinishing());
        // Done finishes with result 1020; handing that result back to the menu closes the menu as
        // well.
        assertEquals(1020, shadowOf(link).getResultCode());
        shadowOf(menu).receiveResult(forResult.intent, 1020, shadowOf(link).getResultIntent());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void olderFirmwareIsUpgradedThroughItsStatusCodes() throws Exception {
        offer("4.2.8120");
        // With legacy status the speaker reports its progress as status codes; the 8-second
        // download lets enough polls pass for the count to climb.
        den.setLegacyUpdateStatus(true);
        den.downloadMs = 8000;
        LinkDeviceAddActivity link = startUpgrade(readyUpgrade());
        List<String> shown = watch(link, () -> view(link, R.id.upgrade_successfully).getVisibility() == View.VISIBLE);
        // without download figures the page counts 2 % a status poll; then the install progress
        String downloading = link.getString(R.string.harman_updatespeaker_download);
        String installing = link.getString(R.string.harman_updatespeaker_upgrade);
        // The pattern accepts only even values from 2 to 80 (for example 2, 14 or 80), so both 0
        // and odd values fail.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches(downloading + " ([2468]|[1-7][02468]|80)%")));
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith(installing) && !s.endsWith(" 0%") && !s.endsWith("100%")));
        // The app's status moves on to the offered firmware.
        assertEquals("4.2.8120", device().status.firmware);
    }

    @Test
    public void aSpeakerLostDuringTheDownloadFailsTheUpgradeAndRetryGoesBack() throws Exception {
        offer("4.2.8120");
        // A 60-second download keeps the speaker in the download phase when it is stopped.
        den.downloadMs = 60000;
        LinkDeviceAddActivity link = startUpgrade(readyUpgrade());
        String downloading = link.getString(R.string.harman_updatespeaker_download);
        // Waits for the download phase first, so the speaker is lost during the download and not
        // before it starts.
        assertTrue(AppHost.waitFor(() -> text(link, R.id.now_type).equals(downloading), 5000));
        den.stop();
        // The failure view appears within 20 seconds, and the progress view is hidden.
        assertTrue(AppHost.waitFor(() -> view(link, R.id.upgrade_failed).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, view(link, R.id.upgrade_main).getVisibility());
        // Retry returns to the ready page.
        view(link, R.id.vbtn_retry).performClick();
        assertTrue(AppHost.waitFor(() -> page(link) instanceof DeviceReadyPage, 2000));
    }

    @Test
    public void aSpeakerThatDoesNotComeBackWithin180SecondsEndsInConnectionFailed() throws Exception {
        offer("4.2.8120");
        // A 600-second reboot keeps the speaker off the network for longer than the page waits.
        den.rebootMs = 600000;
        LinkDeviceAddActivity link = startUpgrade(readyUpgrade());
        assertTrue(AppHost.waitFor(() -> view(link, R.id.now_restart).getVisibility() == View.VISIBLE, 20000));
        // Advances the main looper's clock rather than waiting in real time: at 170 seconds the
        // failure button is still hidden, and by 181 seconds it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertEquals(View.GONE, view(link, R.id.vbtn_connection_failed).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, view(link, R.id.vbtn_connection_failed).getVisibility());
        assertEquals(link.getString(R.string.harman_updatespeaker_connection_failed_hint_new), text(link, R.id.now_restart));
        view(link, R.id.vbtn_connection_failed).performClick();
        assertTrue(link.isFinishing());
        // The failure button also finishes the activity with result 1020.
        assertEquals(1020, shadowOf(link).getResultCode());
    }

    @Test
    public void aSpeakerOfferingFirmwareIsMarkedForUpgrade() throws Exception {
        // State 0 before any offer; status polls change it to 1 within 30 seconds once firmware is
        // offered.
        assertEquals(0, device().deviceState.getState());
        den.offerFirmware("4.2.8120");
        assertTrue(AppHost.waitFor(() -> device().deviceState.getState() == 1, 30000));
    }
}
