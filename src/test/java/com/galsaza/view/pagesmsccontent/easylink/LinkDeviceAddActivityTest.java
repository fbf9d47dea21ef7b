/*
 * Tests of LinkDeviceAddActivity: which first step each intent extra picks, how the back key moves
 * between steps, and what the step buttons do. setUp resets shared state for every test. It starts
 * the host, puts the phone on the home network, clears the static searchStarted flag and sets the
 * app's current device to one with a pending update. Every activity made through open is kept in
 * opened, so tearDown can pause each one before the host stops.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import static com.galsaza.view.pagesmsccontent.easylink.SetupFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.ble.fragment.BleDeviceListFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble.fragment.BleWpsFragment;
import com.galsaza.view.pagesmsccontent.easylink.core.search.SearchFragment;
import com.galsaza.view.pagesmsccontent.upgrade.DeviceReadyPage;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The activity hosting the set-up steps and the "cannot find speaker" page. */
@RunWith(RobolectricTestRunner.class)
public class LinkDeviceAddActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own host.
     */
    private AppHost host;
    /**
     * Holds every controller built by open, so tearDown can pause each one whatever the test left
     * open.
     */
    private final List<ActivityController<LinkDeviceAddActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Frames then advance only with the clock, so a step's spinner never keeps the main looper
        // from going idle.
        ShadowChoreographer.setPaused(true);
        host = AppHost.start();
        phoneAtHome();
        // The flag is static and outlives activities; a test that sets it true, as
        // theExtrasChooseTheFirstStep does, would otherwise leave later LinkLoader opens with no
        // step.
        LinkDeviceAddActivity.searchStarted = false;
        // Gives the ready_upgrade step a device with a newVersion to show.
        WAApplication.instance.currentDevice = speakerWithUpdate();
    }

    /** A speaker that offers a firmware update (what the upgrade page shows). */
    private static DeviceItem speakerWithUpdate() {
        DeviceItem device = new DeviceItem();
        // status must be created before newVersion can be set on it.
        device.status = new DeviceProperty();
        device.status.newVersion = "2.0.0";
        return device;
    }

    @After
    public void tearDown() {
        // Pausing stops each activity's work before host.stop tears down what that work depends
        // on.
        for (ActivityController<LinkDeviceAddActivity> c : opened) {
            c.pause();  // ends the search step's counting thread
        }
        host.stop();
    }

    /**
     * A null extra builds a plain intent, which shows the BLE intro step; setup() runs the
     * activity through create, start and resume before it is returned.
     */
    private LinkDeviceAddActivity open(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkDeviceAddActivity.class);
        if (extra != null) {
            // Only the extra's name is chosen by the caller; its value is always boolean true.
            intent.putExtra(extra, true);
        }
        ActivityController<LinkDeviceAddActivity> c = Robolectric.buildActivity(LinkDeviceAddActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void theExtrasChooseTheFirstStep() throws Exception {
        assertTrue(step(open("LinkLoader")) instanceof SearchFragment);
        assertTrue(step(open("cannot_find_speaker")) instanceof CannotFindSpeakerFragment);
        assertTrue(step(open("ready_upgrade")) instanceof DeviceReadyPage);
        assertTrue(step(open(null)) instanceof BleWpsFragment);
        LinkDeviceAddActivity.searchStarted = true;
        // With searchStarted already true, a LinkLoader open leaves the frame empty instead of
        // starting a second search.
        assertNull("a search already runs", step(open("LinkLoader")));

        LinkDeviceAddActivity link = open(null);
        DeviceItem device = new DeviceItem();
        link.setDevice(device);
        assertSame(device, link.getDevice());
        // setDevice also writes the device to WAApplication.instance.currentDevice, replacing the
        // one set in setUp.
        assertSame("published to the app", device, WAApplication.instance.currentDevice);
    }

    @Test
    public void theBackKeyGoesToThePreviousStepAndLeavesTheSearchOnASecondPress() throws Exception {
        LinkDeviceAddActivity link = open(null);
        click(link, R.id.btn_next);
        assertTrue(waitForStep(link, BleDeviceListFragment.class, 2000));
        // Back on the scan list is handled (true) and returns to the intro step.
        assertTrue(link.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(waitForStep(link, BleWpsFragment.class, 2000));

        DeviceReadyPage upgradePage = new DeviceReadyPage();
        upgradePage.setDevice(speakerWithUpdate());
        // The upgrade page is put in the frame directly with replaceFragment, since no extra leads
        // from the BLE intro to it.
        link.replaceFragment(upgradePage, true);
        assertTrue(waitForStep(link, DeviceReadyPage.class, 2000));
        // On the upgrade page onKeyDown returns false and the step stays, as the next line checks.
        assertFalse("swallowed on the upgrade page", link.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(step(link) instanceof DeviceReadyPage);

        LinkDeviceAddActivity search = open("LinkLoader");
        assertTrue(search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The first back press on the search step only shows the exit toast and keeps the activity
        // open.
        assertEquals(search.getString(R.string.harman_exitapp), toast());
        assertFalse(search.isFinishing());
        assertTrue(search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue("second press within 2 s", search.isFinishing());
    }

    @Test
    public void aStepStartsWithNextHiddenAndItsPrevButtonGoesBack() throws Exception {
        LinkDeviceAddActivity link = open(null);
        click(link, R.id.btn_next);
        assertTrue(waitForStep(link, BleDeviceListFragment.class, 2000));
        // Next starts INVISIBLE on the scan list, and the step sets its title from its own string.
        assertEquals(View.INVISIBLE, step(link).getView().findViewById(R.id.veasy_link_next).getVisibility());
        assertEquals(link.getString(R.string.harman_ble_list_title),
                ((TextView) step(link).getView().findViewById(R.id.vtxt_title)).getText().toString());
        click(link, R.id.veasy_link_prev);
        assertTrue(waitForStep(link, BleWpsFragment.class, 2000));
    }

    @Test
    public void cannotFindSpeakerShowsItsTitleAndEitherButtonCloses() throws Exception {
        // Each of the two checks needs its own activity, because the first click leaves this one
        // finishing.
        LinkDeviceAddActivity link = open("cannot_find_speaker");
        assertEquals(link.getString(R.string.harman_cannot_find_speaker_title),
                ((TextView) step(link).getView().findViewById(R.id.vtxt_title)).getText().toString());
        click(link, R.id.veasy_link_prev);
        assertTrue(link.isFinishing());
        LinkDeviceAddActivity again = open("cannot_find_speaker");
        step(again).getView().findViewById(R.id.veasy_link_next).performClick();
        assertTrue(again.isFinishing());
    }
}
