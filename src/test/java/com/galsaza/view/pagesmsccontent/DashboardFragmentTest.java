package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.UpgradeChecker;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SelectDeviceActivity;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.DeviceOptionMenuActivity;
import com.h.e.device.DeviceActionNotifier;
import com.h.e.playback.PlayAllNotifier;
import com.h.ui.dialog.LinkOkNewDialog;
import com.velraria.adapter.DevicePagerAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInSpeaker;

/** The dashboard: its speaker pager, edit mode with the options menu, and the header buttons. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    private AppHost host;
    private MusicContentPagersActivity activity;
    /**
     * Static so the helpers another test class calls can reach it; it holds the screen of the
     * latest startMainScreen call.
     */
    private static ActivityController<MusicContentPagersActivity> controller;

    @After
    public void stop() throws InterruptedException {
        finish();
        host.stop();
    }

    static ActivityController<MusicContentPagersActivity> controller() {
        return controller;
    }

    /** Ends the main screen, so that its fragments stop following the app's events. */
    static void finish() throws InterruptedException {
        // an answer still on its way (the Alexa check of edit mode) would come to a destroyed screen
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // The wait's result is ignored, so the screen is destroyed even if a dialog is still
        // showing after 10 s.
        controller.pause().stop().destroy();
    }

    /** Starts the speakers, then the main screen once the app knows them; waits for one page each. */
    static MusicContentPagersActivity startMainScreen(AppHost host) throws Exception {
        // The notifiers are process-wide: drop the dashboards that earlier tests left open (the new app
        // starts with empty device registries, and discovery may already be under way).
        DeviceActionNotifier.getInstance().deleteObservers();
        PlayAllNotifier.getInstance().deleteObservers();
        // inEditMode is static, so a test that ended in edit mode would otherwise start the next
        // test in it.
        DashboardFragment.inEditMode = false;
        int n = host.speakers.size();
        // The screen is built only once the app has registered exactly as many devices as there
        // are speakers; with no speakers this waits for a count of 0.
        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDeviceCount() == n, 20000));
        controller = Robolectric.buildActivity(MusicContentPagersActivity.class).setup();
        MusicContentPagersActivity activity = controller.get();
        // With no speakers there are no pages to wait for; otherwise it waits until each speaker
        // has a page and a current device is set.
        if (n > 0) {
            assertTrue(AppHost.waitFor(() -> pageNames(activity).size() == n && WAApplication.instance.currentDevice != null, 15000));
        }
        return activity;
    }

    /** The speaker names on the pager's pages, in page order. */
    static List<String> pageNames(MusicContentPagersActivity activity) {
        List<String> names = new ArrayList<>();
        DashBoardViewPager pager = activity.findViewById(R.id.device_list);
        if (pager.getAdapter() != null) {
            DevicePagerAdapter adapter = (DevicePagerAdapter) pager.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Pages whose fragment has no view yet are skipped, so the list can be shorter
                // than the adapter's count; callers poll until it reaches the size they expect.
                View page = adapter.getFragment(i).getView();
                if (page != null) {
                    names.add(((TextView) page.findViewById(R.id.device_name)).getText().toString());
                }
            }
        }
        return names;
    }

    /** A view of the page that the pager shows. */
    static <T extends View> T onPage(MusicContentPagersActivity activity, int id) {
        DashBoardViewPager pager = activity.findViewById(R.id.device_list);
        // Assumes the pager has an adapter and that the current page's fragment has a view; if
        // either is missing this throws NullPointerException.
        return ((DevicePagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView().findViewById(id);
    }

    static StandInSpeaker current(AppHost host) {
        for (StandInSpeaker s : host.speakers) {
            // Matches each speaker's UDN against the uuid of the app's current device; with no
            // match an AssertionError ends the test.
            if (s.getUdn().equals(WAApplication.instance.currentDevice.uuid)) {
                return s;
            }
        }
        throw new AssertionError("no current speaker");
    }

    private Intent nextStarted() {
        // Each call takes the next intent off Robolectric's queue of started activities, so a
        // second call returns the following intent, or null when none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aPagePerSpeakerWithItsNameDotsAndTheSelection() throws Exception {
        host = AppHost.start("Den", "Kitchen");
        activity = startMainScreen(host);
        // Compared as sets, since the test does not fix the page order.
        assertEquals(new HashSet<>(Arrays.asList("Den", "Kitchen")), new HashSet<>(pageNames(activity)));
        ViewGroup dots = activity.findViewById(R.id.device_list_point);
        assertEquals(2, dots.getChildCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        // the page shown is the current speaker's; turning the page makes the other one current
        DashBoardViewPager pager = activity.findViewById(R.id.device_list);
        DevicePagerAdapter adapter = (DevicePagerAdapter) pager.getAdapter();
        assertEquals(WAApplication.instance.currentDevice.uuid, adapter.getDevices().get(pager.getCurrentItem()).uuid);
        // With two pages, 1 minus the current index is the other page: 0 gives 1, 1 gives 0.
        int other = 1 - pager.getCurrentItem();
        pager.setCurrentItem(other);
        // A plain 200 ms wait for the page change to reach the current device.
        AppHost.waitFor(() -> false, 200);
        DeviceItem turnedTo = adapter.getDevices().get(other);
        assertEquals(turnedTo.uuid, WAApplication.instance.currentDevice.uuid);
        assertEquals(2, dots.getChildCount());
        // a speaker that leaves loses its page; one page shows no dots
        StandInSpeaker leaving = host.speakers.get(0);
        leaving.stop();
        // After the first speaker stops, only the second speaker's name may remain, as the sole
        // page.
        assertTrue(AppHost.waitFor(() -> pageNames(activity).equals(Arrays.asList(host.speakers.get(1).getName())), 20000));
        assertEquals(View.INVISIBLE, dots.getVisibility());
        // with a speaker there, the search screen never opened by itself
        Intent started;
        // Drains every intent started so far; none of them may be LinkDeviceAddActivity.
        while ((started = nextStarted()) != null) {
            assertFalse(started.getComponent().getClassName().equals(LinkDeviceAddActivity.class.getName()));
        }
    }

    @Test
    public void withNoSpeakerTheSearchOpensUnlessPaused() throws Exception {
        host = AppHost.start();
        activity = startMainScreen(host);
        // no search screen or upgrade up (flags that an earlier test may have left set)
        LinkDeviceAddActivity.isActive = false;
        UpgradeChecker.paused = false;
        // not while the main screen is paused
        MusicContentPagersActivity.isPaused = true;
        // For 6 s with the screen marked paused, nothing may be started.
        AppHost.waitFor(() -> false, 6000);
        assertNull(nextStarted());
        MusicContentPagersActivity.isPaused = false;
        DashboardFragment dashboard = (DashboardFragment) activity.getFragmentStack().getFragments().get(0);
        // Once unpaused, a refresh must open the search screen, with the LinkLoader extra set to
        // "home oncreated".
        dashboard.refreshDeviceList();
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (started[0] = nextStarted()) != null, 10000));
        assertEquals(LinkDeviceAddActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("home oncreated", started[0].getStringExtra("LinkLoader"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.device_list_point).getVisibility());
    }

    @Test
    public void editModeOpensTheMenuWithTheLightAndTheAlexaState() throws Exception {
        host = AppHost.start("Den", "Kitchen");
        activity = startMainScreen(host);
        StandInSpeaker speaker = current(host);
        // Set before entering edit mode, so the Alexa item reads Log Out once the speaker answers
        // the check.
        speaker.setAlexaLoggedIn(true);
        activity.findViewById(R.id.vback).performClick();
        TextView alexa = activity.findViewById(R.id.menu_item04);
        assertTrue(AppHost.waitFor(() -> alexa.getText().toString().equals("Log Out"), 10000));
        assertTrue(DashboardFragment.inEditMode);
        // A translation of 0 means the menu is fully in place; in edit mode vreview replaces vadd
        // and the page shows its rename button.
        assertEquals(0f, activity.findViewById(R.id.option_menu).getTranslationY(), 0.1f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vreview).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vadd).getVisibility());
        assertEquals(View.VISIBLE, onPage(activity, R.id.device_rename_btn).getVisibility());
        DashBoardViewPager pager = activity.findViewById(R.id.device_list);
        // onTouchEvent returning false for a down event means the pager ignores swipes in edit
        // mode; the same call returns true once edit mode is left.
        assertFalse("pages locked", pager.onTouchEvent(touchDown()));
        // the light switch of the menu sets the current speaker's light
        activity.findViewById(R.id.menu_item01_btn).performClick();
        assertTrue(AppHost.waitFor(() -> speaker.getLightMode() == 1, 5000));
        // log out: confirm with the dialog's sign-out button; the menu then offers Log In
        alexa.performClick();
        // The dialog the Alexa item's click opened, found as the latest one Robolectric recorded.
        LinkOkNewDialog dialog = (LinkOkNewDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.vcancel).performClick();
        assertTrue(AppHost.waitFor(() -> !speaker.isAlexaLoggedIn() && alexa.getText().toString().equals("Log In"), 10000));
        // Log In leaves edit mode and opens the Alexa sign-in
        alexa.performClick();
        Intent login = nextStarted();
        assertEquals(LinkDeviceAddActivity.class.getName(), login.getComponent().getClassName());
        // The sign-in intent carries harman_alexa true, and edit mode is already left when the
        // click returns.
        assertTrue(login.getBooleanExtra("harman_alexa", false));
        assertFalse(DashboardFragment.inEditMode);
        // 500 ms for the views to return to normal mode before they are checked.
        AppHost.waitFor(() -> false, 500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vadd).getVisibility());
        assertEquals(View.GONE, onPage(activity, R.id.device_rename_btn).getVisibility());
        assertTrue(pager.onTouchEvent(touchDown()));
    }

    private static MotionEvent touchDown() {
        // A down event at (100, 100) with no meta state; its down and event times are both now.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0);
    }

    @Test
    public void menuItemsOpenTheOptionScreensAndDoneLeavesEditMode() throws Exception {
        host = AppHost.start("Den");
        activity = startMainScreen(host);
        // Each pair is a menu view's id name and the goto extra expected for it; ids are looked up
        // by name through Resources.getIdentifier.
        String[][] items = {{"menu_item02", "take_a_tour"}, {"menu_item03", "product_info"}};
        for (String[] item : items) {
            // Each menu click leaves edit mode, so it is entered again on every pass.
            activity.findViewById(R.id.vback).performClick();
            assertTrue(AppHost.waitFor(() -> DashboardFragment.inEditMode, 2000));
            activity.findViewById(activity.getResources().getIdentifier(item[0], "id", activity.getPackageName())).performClick();
            Intent intent = nextStarted();
            assertEquals(DeviceOptionMenuActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(item[1], intent.getStringExtra("goto"));
            assertFalse(DashboardFragment.inEditMode);
        }
        // Edit mode is entered once more and left by vreview, each step followed by a 1 s wait;
        // afterwards back is visible and review invisible again.
        activity.findViewById(R.id.vback).performClick();
        AppHost.waitFor(() -> false, 1000);
        activity.findViewById(R.id.vreview).performClick();
        AppHost.waitFor(() -> false, 1000);
        assertFalse(DashboardFragment.inEditMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vback).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vreview).getVisibility());
    }

    @Test
    public void addOpensTheSpeakerSetupAndTheHiddenSearchRefreshes() throws Exception {
        host = AppHost.start("Den");
        activity = startMainScreen(host);
        activity.findViewById(R.id.vadd).performClick();
        assertEquals(SelectDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
        // the hidden search button: a search, a wait message, and after 5 s the list again
        WAApplication.sharedStrings.put("x", "x");
        View more = activity.findViewById(R.id.vmore);
        more.performClick();
        // The button stays disabled while the search runs and must be enabled again within 8 s.
        assertFalse(more.isEnabled());
        assertTrue(ShadowToast.showedCustomToast("Please wait...", R.id.vtitle));
        assertTrue(AppHost.waitFor(() -> more.isEnabled(), 8000));
        assertTrue(WAApplication.sharedStrings.isEmpty());
        assertEquals(Arrays.asList("Den"), pageNames(activity));
    }
}
