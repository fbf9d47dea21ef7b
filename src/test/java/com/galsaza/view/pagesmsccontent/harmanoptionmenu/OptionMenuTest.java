package com.galsaza.view.pagesmsccontent.harmanoptionmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.app.data.ReleaseNoteVersions;
import com.data.model.DeviceItem;
import com.data.model.InfoItem;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.pickview.PickerScrollView;
import com.galsaza.view.pagesmsccontent.amazon.LicenseOrPolicyActivity;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.autoupgrade.AutoUpgradeTimeFragment;
import com.velraria.adapter.ProductInfoAdapter;
import config.AppConfig;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.StandInSpeaker;

/**
 * The option menu, opened with the "goto" extras that the dashboard's
 * Take a Tour and About items and the speaker page's upgrade icon put (DashboardFragmentTest checks those).
 */
@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {

    private AppHost host;
    private StandInSpeaker den;
    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the product's settings these pages follow (static: another test may have changed them)
        AppConfig.silentUpgradeEnabled = AppConfig.alexaSoundEnabled = AppConfig.releaseNoteEnabled = true;
        // The firmware set here must match both the version the notes are published for and the
        // version waited on below.
        host = AppHost.start(s -> s.setFirmware("4.2.8020"), "Den");
        den = host.speakers.get(0);
        host.updates.publish("portable", "4.2.8020", "Steadier Wi-Fi", "Faster start");
        // Discovery is asynchronous, so the device may at first be missing or carry no firmware
        // yet; 20 s is allowed.
        assertTrue(AppHost.waitFor(() -> device() != null && "4.2.8020".equals(device().status.firmware), 20000));
        // the dashboard's options menu makes the speaker shown the current and the selected one
        WAApplication.instance.currentDevice = device();
        WAApplication.instance.selectedDevice = device();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Pausing, stopping and destroying every activity here keeps their timers and receivers
        // from running into the next test.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        host.stop();
    }

    private DeviceItem device() {
        return UpnpDeviceManager.getInstance().getDevice(den.getUdn());
    }

    /** Opens the option menu as the dashboard does; the activities end with the test. */
    private DeviceOptionMenuActivity open(String go) throws InterruptedException {
        Intent intent = new Intent(WAApplication.instance, DeviceOptionMenuActivity.class).putExtra("goto", go);
        ActivityController<DeviceOptionMenuActivity> c = Robolectric.buildActivity(DeviceOptionMenuActivity.class, intent).setup();
        started.add(c);
        DeviceOptionMenuActivity a = c.get();
        AppHost.waitFor(() -> page(a) != null, 2000);
        return a;
    }

    private static Fragment page(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    private static <T extends View> T view(FragmentActivity a, int id) {
        return page(a).getView().findViewById(id);
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Clicks a view of the page shown and lets the page change. */
    private static void click(FragmentActivity a, int id) throws InterruptedException {
        view(a, id).performClick();
        // Pauses 300 ms, because the condition never holds, so that a click that replaces the
        // fragment completes before the next lookup.
        AppHost.waitFor(() -> false, 300);
    }

    /** The product-info rows once the speaker's status arrived. */
    private static List<InfoItem> rows(DeviceOptionMenuActivity a) throws InterruptedException {
        // More than five rows shows that the speaker's status has filled the list.
        assertTrue(AppHost.waitFor(() -> page(a) instanceof ProductInfoFragment
                && ((ListView) view(a, R.id.vlist)).getAdapter().getCount() > 5, 10000));
        return ((ProductInfoAdapter) ((ListView) view(a, R.id.vlist)).getAdapter()).getItems();
    }

    /** Taps the product-info row of a type. */
    private static void tapRow(DeviceOptionMenuActivity a, int type) throws InterruptedException {
        // Rows are found by their type field, not by position. For example, type 2 is the firmware
        // row at index 1, and type 3 is the auto-update time row at index 2.
        List<InfoItem> items = rows(a);
        ListView list = view(a, R.id.vlist);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == type) {
                // The adapter's view of the row is passed with position and id both i, so the
                // list's item-click listener handles it as a real tap on that row.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.waitFor(() -> false, 300);
                return;
            }
        }
        // A missing type fails the test instead of tapping nothing.
        throw new AssertionError("no row of type " + type);
    }

    private static String label(FragmentActivity a, int id) {
        return a.getString(id);
    }

    @Test
    public void gotoChoosesTheFirstPageAndTheBackKeyClosesTheMenu() throws Exception {
        DeviceOptionMenuActivity tour = open("take_a_tour");
        assertTrue(page(tour) instanceof FaqFragment);
        assertEquals(label(tour, R.string.harman_faq_title), text(tour, R.id.vtxt_title));
        // On the first page, onKeyDown consumes the back key and closes the menu.
        assertTrue(tour.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(tour.isFinishing());

        DeviceOptionMenuActivity about = open("product_info");
        assertTrue(page(about) instanceof ProductInfoFragment);
        assertEquals(label(about, R.string.harman_productinfo_title), text(about, R.id.vtxt_title));
        assertTrue(page(open("upgrade_firmware")) instanceof WhatsNewFragment);
        DeviceOptionMenuActivity other = open("no_such_page");
        // An unknown goto value shows no page, and the back key is then not consumed.
        assertNull(page(other));
        assertFalse(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void theTourOpensEachAnswerForTheSpeakersModel() throws Exception {
        DeviceOptionMenuActivity a = open("take_a_tour");
        click(a, R.id.faq_item1);
        assertTrue(page(a) instanceof HelpItemFragment);
        assertEquals(label(a, R.string.harman_faq_item1), text(a, R.id.vtxt_title));
        // The answer is the text for the speaker's model family, here portable, and this answer
        // has no Alexa icon.
        assertEquals(label(a, R.string.harman_faq_item1_content_portable), text(a, R.id.txt_content));
        assertEquals(View.GONE, view(a, R.id.alexa_icon).getVisibility());
        click(a, R.id.veasy_link_prev);
        assertTrue(page(a) instanceof FaqFragment);

        click(a, R.id.faq_item3);
        assertEquals(label(a, R.string.harman_faq_item3_content), text(a, R.id.txt_content));
        assertEquals(View.VISIBLE, view(a, R.id.alexa_icon).getVisibility());
        click(a, R.id.veasy_link_prev);
        // Changing the model on the current device between answers shows that the answer text is
        // chosen when the item opens.
        WAApplication.instance.currentDevice.model = "Astra";
        click(a, R.id.faq_item4);
        assertEquals(label(a, R.string.harman_faq_item4_content_astra), text(a, R.id.txt_content));
        click(a, R.id.veasy_link_prev);
        click(a, R.id.faq_item5);
        assertEquals(label(a, R.string.harman_faq_item5_content), text(a, R.id.txt_content));
        click(a, R.id.veasy_link_prev);

        // Item 2 opens the Alexa set-up page, with its configure title and hint, rather than a
        // help page.
        click(a, R.id.faq_item2);
        assertTrue(page(a) instanceof AlexaConfigureFragment);
        assertEquals(label(a, R.string.harman_ble_configure_title2), text(a, R.id.vtxt_title));
        assertEquals(label(a, R.string.harman_ble_configure_hint3), text(a, R.id.vtxt1));
        click(a, R.id.veasy_link_prev);
        click(a, R.id.faq_item6);
        assertTrue(page(a) instanceof ProductHelpFragment);
        assertEquals(label(a, R.string.harman_spotify_title), text(a, R.id.vtxt_title));
    }

    @Test
    public void theStreamingHelpOpensTheWebPageOrTheApp() throws Exception {
        DeviceOptionMenuActivity a = open("take_a_tour");
        click(a, R.id.faq_item6);
        click(a, R.id.txt_learn_more);
        // getNextStartedActivity takes the intent off the queue, so each later call sees only the
        // next start.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());
        // not installed: its store page, the menu stays
        click(a, R.id.rl_open);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's package in its "id" query parameter.
        assertEquals("com.spotify.music", store.getData().getQueryParameter("id"));
        assertFalse(a.isFinishing());
        // installed: the app itself, and the menu closes
        installApp("com.spotify.music");
        click(a, R.id.rl_open);
        assertEquals("com.spotify.music", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(a.isFinishing());
    }

    /**
     * Registers a launcher activity for the package with the shadow package manager, so the page
     * finds the app installed.
     */
    private static void installApp(String pkg) {
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = pkg;
        main.activityInfo.name = pkg + ".Main";
        shadowOf(WAApplication.instance.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), main);
    }

    @Test
    public void aboutShowsTheSpeakerAndTheSoundSwitchSetsTheSpeaker() throws Exception {
        DeviceOptionMenuActivity a = open("product_info");
        List<InfoItem> rows = rows(a);
        assertEquals("Den", rows.get(0).deviceName);
        assertEquals(device().status.mac, rows.get(0).mac);
        List<Integer> types = new ArrayList<>();
        for (InfoItem row : rows) {
            types.add(row.type);
        }
        // The types are listed in display order, and a type's place in this list is the index that
        // rows.get uses below. For example, type 4 is at index 3, which holds the Alexa language,
        // and type 10 is at index 4, which holds the sound switch.
        assertEquals(java.util.Arrays.asList(0, 2, 3, 4, 10, 9, 5, 6, 7, 1, 11, 8), types);
        // The firmware row shows a composed version string, not the raw "4.2.8020".
        assertEquals("3.6.3628(8020.1)", rows.get(1).value);
        assertEquals(label(a, R.string.harman_alexa_language_info_en_us), rows.get(3).value);
        // The sound-switch row starts at 1 while the speaker's prompt is on; clicking its button
        // must turn the prompt off on the speaker.
        assertEquals(1, rows.get(4).promptValue);
        assertEquals(den.getIp(), rows.get(11).value);

        ListView list = view(a, R.id.vlist);
        View sound = list.getAdapter().getView(4, null, list);
        sound.findViewById(R.id.vButton).performClick();
        assertTrue(AppHost.waitFor(() -> !den.isAlexaPrompt(), 5000));
    }

    @Test
    public void theLegalRowsOpenTheirPagesAndTheirTexts() throws Exception {
        DeviceOptionMenuActivity a = open("product_info");
        // Each triple holds a row type, the view on the opened page that leads to the legal text,
        // and the "type" extra that LicenseOrPolicyActivity must receive: 5 gives 2, 6 gives 3 and
        // 7 gives 4.
        int[][] pages = {{5, R.id.item_service, 2}, {6, R.id.txt_policy, 3}, {7, R.id.txt_license, 4}};
        for (int[] p : pages) {
            tapRow(a, p[0]);
            click(a, p[1]);
            Intent legal = shadowOf(a).getNextStartedActivity();
            assertEquals(LicenseOrPolicyActivity.class.getName(), legal.getComponent().getClassName());
            assertEquals(p[2], legal.getIntExtra("type", 0));
            // The legal activity is built from the captured intent so its text can be checked, and
            // it is added to started for teardown.
            ActivityController<LicenseOrPolicyActivity> c = Robolectric.buildActivity(LicenseOrPolicyActivity.class, legal).setup();
            started.add(c);
            LicenseOrPolicyActivity shown = c.get();
            assertFalse(((TextView) shown.findViewById(R.id.txt_main)).getText().toString().isEmpty());
            click(a, R.id.veasy_link_prev);
            assertTrue(page(a) instanceof ProductInfoFragment);
        }
    }

    @Test
    public void whatsNewShowsTheNotesForTheModelAndTheFirmwareRowOffersThemOnceNewer() throws Exception {
        DeviceOptionMenuActivity a = open("upgrade_firmware");
        // The note group has one child more than the notes: two notes give three children, and
        // child 1 is the first note.
        assertTrue(AppHost.waitFor(() -> ((LinearLayout) view(a, R.id.textgroup)).getChildCount() == 3, 5000));
        LinearLayout notes = view(a, R.id.textgroup);
        assertEquals("Steadier Wi-Fi", ((TextView) notes.getChildAt(1)).getText().toString());
        // no update offered: no Update button
        assertEquals(View.INVISIBLE, view(a, R.id.veasy_link_next).getVisibility());
        // the page recorded the version shown; firmware the user saw is no news
        assertFalse(ReleaseNoteVersions.isUpgradeAvailable(device()));

        // the speaker now runs newer firmware: the About firmware row leads to its notes, which record it
        den.setFirmware("4.2.8120");
        device().status.firmware = "4.2.8120";
        assertTrue(ReleaseNoteVersions.isUpgradeAvailable(device()));
        host.updates.publish("portable", "4.2.8120", "Louder bass");
        DeviceOptionMenuActivity about = open("product_info");
        // While an upgrade is available, the firmware row opens What's New. Viewing the notes
        // records the version, so a second tap stays on About.
        tapRow(about, 2);
        assertTrue(page(about) instanceof WhatsNewFragment);
        assertTrue(AppHost.waitFor(() -> ((LinearLayout) view(about, R.id.textgroup)).getChildCount() == 2, 5000));
        assertFalse(ReleaseNoteVersions.isUpgradeAvailable(device()));
        DeviceOptionMenuActivity again = open("product_info");
        tapRow(again, 2);
        assertTrue(page(again) instanceof ProductInfoFragment);

        // each model family has its own notes; none published: no notes
        WAApplication.instance.currentDevice.model = "Astra";
        // The "Astra" model reads the notes published under "astra".
        host.updates.publish("astra", "5.0.100", "Astra note");
        DeviceOptionMenuActivity astra = open("upgrade_firmware");
        assertTrue(AppHost.waitFor(() -> ((LinearLayout) view(astra, R.id.textgroup)).getChildCount() == 2, 5000));
        assertEquals("Astra note", ((TextView) ((LinearLayout) view(astra, R.id.textgroup)).getChildAt(1)).getText().toString());
        WAApplication.instance.currentDevice.model = "Home";
        DeviceOptionMenuActivity none = open("upgrade_firmware");
        // With no notes for the "home" family there is nothing to wait for, so a fixed 1.5 s pause
        // comes before the check for an empty group.
        AppHost.waitFor(() -> false, 1500);
        assertEquals(0, ((LinearLayout) view(none, R.id.textgroup)).getChildCount());
        host.updates.publish("home", "6.0.1", "Home note");
        DeviceOptionMenuActivity home = open("upgrade_firmware");
        assertTrue(AppHost.waitFor(() -> ((LinearLayout) view(home, R.id.textgroup)).getChildCount() == 2, 5000));
    }

    /** Drags a picker so that the item steps further down comes to the middle, and lets go. */
    private static void pick(PickerScrollView picker, int steps) {
        // One picker row is twice the ts_20 dimension. For example, steps 11 drags the finger up
        // by 22 of those units from y 500, and all three events share one timestamp.
        float row = picker.getResources().getDimension(R.dimen.ts_20) * 2;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 - steps * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500 - steps * row, 0));
    }

    @Test
    public void theAutoUpdateTimeIsKeptAndSentToTheSpeakerInUtc() throws Exception {
        // A fixed offset of +2 with no daylight time keeps the expected UTC string constant.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        DeviceOptionMenuActivity a = open("product_info");
        tapRow(a, 3);
        assertTrue(page(a) instanceof AutoUpgradeTimeFragment);
        assertEquals("From 1:00 AM", text(a, R.id.auto_time_show));
        // From the default 1:00 AM, one step on picker1 switches to PM, eleven steps on picker2
        // move the hour from 1 to 12, and five steps on picker3 set the minutes to 05.
        pick(view(a, R.id.picker1), 1);
        pick(view(a, R.id.picker2), 11);
        pick(view(a, R.id.picker3), 5);
        assertEquals("From 12:05 PM", text(a, R.id.auto_time_show));
        click(a, R.id.veasy_link_next);
        assertTrue(page(a) instanceof ProductInfoFragment);
        // The choice is kept on WAApplication in 12-hour form, with amPm 1 for PM.
        assertEquals(12, WAApplication.instance.hour);
        assertEquals(5, WAApplication.instance.minute);
        assertEquals(1, WAApplication.instance.amPm);
        // Local 12:05 at GMT+2 is 10:05 UTC. The speaker receives it as a start and an end joined
        // by an underscore.
        assertTrue(AppHost.waitFor(() -> den.getSilenceUpdateTime().equals("10:05_10:05"), 5000));

        // 12 AM is midnight
        tapRow(a, 3);
        pick(view(a, R.id.picker2), 11);
        click(a, R.id.veasy_link_next);
        // 22:00 UTC is local 00:00 at GMT+2.
        assertTrue(AppHost.waitFor(() -> den.getSilenceUpdateTime().equals("22:00_22:00"), 5000));
    }

    @Test
    public void inAZoneWithDaylightTimeTheAutoUpdateTimeIsSentWithTodaysOffset() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // today's offset: +1:00 in winter, +2:00 in summer
        int offset = ZoneId.of("Europe/Berlin").getRules().getOffset(Instant.now()).getTotalSeconds();
        String utc = LocalTime.of(12, 5).minusSeconds(offset).toString();
        DeviceOptionMenuActivity a = open("product_info");
        tapRow(a, 3);
        pick(view(a, R.id.picker1), 1);
        pick(view(a, R.id.picker2), 11);
        pick(view(a, R.id.picker3), 5);
        assertEquals("From 12:05 PM", text(a, R.id.auto_time_show));
        click(a, R.id.veasy_link_next);
        // This only waits; the exact comparison follows, so a mismatch reports both strings.
        AppHost.waitFor(() -> !den.getSilenceUpdateTime().isEmpty(), 5000);
        assertEquals(utc + "_" + utc, den.getSilenceUpdateTime());
    }

    @Test
    public void turningThePhoneKeepsOnePageOnTheBackStack() throws Exception {
        Intent intent = new Intent(WAApplication.instance, DeviceOptionMenuActivity.class).putExtra("goto", "product_info");
        ActivityController<DeviceOptionMenuActivity> c = Robolectric.buildActivity(DeviceOptionMenuActivity.class, intent).setup();
        started.add(c);
        rows(c.get());
        // Recreating the activity, as turning the phone does, must restore the page without adding
        // a second back-stack entry.
        c.recreate();
        AppHost.waitFor(() -> false, 300);
        assertTrue(page(c.get()) instanceof ProductInfoFragment);
        assertEquals(1, c.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theRegionLeadsToTheTimeAndTheUpdateSettingsShowBoth() throws Exception {
        DeviceOptionMenuActivity a = open("product_info");
        rows(a);
        a.showOption(DeviceOptionMenuActivity.MenuOption.OPTION_PRODUCT_COUNTRY, true);
        AppHost.waitFor(() -> false, 300);
        click(a, R.id.btn_lan2);
        click(a, R.id.vbtn);
        // Confirming the region stores its label in WAApplication.instance.lastSsid and moves on
        // to the auto-update time page.
        assertEquals(label(a, R.string.harman_country_choose2), WAApplication.instance.lastSsid);
        assertTrue(page(a) instanceof AutoUpgradeTimeFragment);
        // Thirty steps on the minutes picker from the default 1:00 AM give 1:30 AM, which the
        // update settings page shows below.
        pick(view(a, R.id.picker3), 30);
        click(a, R.id.veasy_link_next);
        assertTrue(AppHost.waitFor(() -> !den.getSilenceUpdateTime().isEmpty(), 5000));

        a.showOption(DeviceOptionMenuActivity.MenuOption.OPTION_PRODUCT_UPDATE_SETTING, true);
        AppHost.waitFor(() -> false, 300);
        // The update settings page shows the chosen region with its zone offset, here GMT+0, next
        // to the kept time.
        assertEquals(label(a, R.string.harman_country_choose2) + ", GMT+0", text(a, R.id.time_zone));
        assertEquals("1:30 AM", text(a, R.id.auto_time));
    }
}
