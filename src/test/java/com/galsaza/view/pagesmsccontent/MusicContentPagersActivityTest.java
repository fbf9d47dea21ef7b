package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import com.app.data.event.EventBus;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceStore;
import com.galsaza.view.pagesmsccontent.floatingwindow.FloatingWindowService;
import config.AppConfig;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.StandInSpeaker;

/** The main screen: its tab, BACK, the hardware volume keys and a lost speaker. */
@RunWith(RobolectricTestRunner.class)
public class MusicContentPagersActivityTest {

    private AppHost host;
    private MusicContentPagersActivity activity;

    @After
    public void stop() throws InterruptedException {
        DashboardFragmentTest.finish();
        host.stop();
        DeviceStore.getInstance().clear();
        AppConfig.volumeKeyEnabled = true;
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void volumeKeysSetTheCurrentSpeakerAndItsGroup() throws Exception {
        host = AppHost.start("Den", "Kitchen");
        activity = DashboardFragmentTest.startMainScreen(host);
        StandInSpeaker master = DashboardFragmentTest.current(host);
        StandInSpeaker member = host.speakers.get(master == host.speakers.get(0) ? 1 : 0);
        DeviceItem current = WAApplication.instance.currentDevice;
        assertTrue(AppHost.waitFor(() -> current.deviceState.getVolume() == 30, 10000));
        // a group member of the current speaker, as the master's slave list gives it
        DeviceItem slave = new DeviceItem();
        slave.uuid = "uuid:slave-of-" + master.getName();
        slave.ip = member.getIp();
        slave.role = "slave";
        slave.router = current.uuid;
        DeviceStore.getInstance().putDevice(slave.uuid, slave);

        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(AppHost.waitFor(() -> master.getVolume() == 40 && member.getVolume() == 40, 5000));
        // the player sends at most one volume per 150 ms
        AppHost.waitFor(() -> false, 300);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(AppHost.waitFor(() -> master.getVolume() == 30 && member.getVolume() == 30, 5000));
        assertEquals(30, WAApplication.instance.currentDevice.deviceState.getVolume());
        // switched off, the keys are the system's
        AppConfig.volumeKeyEnabled = false;
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        AppHost.waitFor(() -> false, 1000);
        assertEquals(30, master.getVolume());
    }

    @Test
    public void backLeavesEditModeThenAsksForASecondPressToExit() throws Exception {
        host = AppHost.start("Den");
        activity = DashboardFragmentTest.startMainScreen(host);
        activity.findViewById(R.id.vback).performClick();
        assertTrue(DashboardFragment.inEditMode);
        ShadowToast.reset();
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(DashboardFragment.inEditMode);
        assertEquals(0, ShadowToast.shownToastCount());
        // on the dashboard tab the first BACK only warns (a second one within 2 s would end the process)
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowToast.showedCustomToast("Press back again to exit", R.id.vtitle));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theDashboardTabComesBackOnEventsLossAndReturnFromBackground() throws Exception {
        host = AppHost.start("Den");
        activity = DashboardFragmentTest.startMainScreen(host);
        assertEquals(2, activity.currentTab);
        assertTrue(activity.getFragmentStack().getFragments().get(0) instanceof DashboardFragment);
        // "slide to the device list" from anywhere in the app
        activity.currentTab = 0;
        EventBus.getInstance().notifySlideToDeviceList();
        AppHost.waitFor(() -> false, 200);
        assertEquals(2, activity.currentTab);
        // a lost speaker: the tab stays while the current speaker is still there, else it comes back
        activity.currentTab = 0;
        activity.sendBroadcast(new Intent("device losed"));
        AppHost.waitFor(() -> false, 200);
        assertEquals(0, activity.currentTab);
        WAApplication.instance.currentDevice = null;
        activity.sendBroadcast(new Intent("device losed"));
        AppHost.waitFor(() -> false, 200);
        assertEquals(2, activity.currentTab);
        // where the floating window is offered, it stays hidden over the dashboard tab
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            DashboardFragmentTest.controller().pause().resume();
        } finally {
            Locale.setDefault(locale);
        }
        Intent service;
        int operation = 0;
        while ((service = shadowOf(WAApplication.instance).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(FloatingWindowService.class.getName())) {
                operation = service.getIntExtra("operation", 0);
            }
        }
        assertEquals(101, operation);
        // back after a long time in the background: the tab, a new search, the sessions cleared
        DeviceItem den = com.galsaza.service.UpnpDeviceManager.getInstance().getDevice(host.speakers.get(0).getUdn());
        den.enabled = true;
        WAApplication.sharedStrings.put(den.uuid, den.uuid);
        WAApplication.staleDevices = true;
        activity.currentTab = 0;
        DashboardFragmentTest.controller().pause().resume();
        assertEquals(2, activity.currentTab);
        assertTrue(AppHost.waitFor(() -> !WAApplication.staleDevices, 2000));
        assertTrue(WAApplication.sharedStrings.isEmpty());
        assertFalse(den.enabled);
    }
}
