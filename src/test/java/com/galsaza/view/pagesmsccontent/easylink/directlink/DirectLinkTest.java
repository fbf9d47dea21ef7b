package com.galsaza.view.pagesmsccontent.easylink.directlink;

import static com.galsaza.view.pagesmsccontent.easylink.SetupFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;
import com.data.db.WifiPasswordStore;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSplashFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SetupFlow;
import com.galsaza.view.pagesmsccontent.easylink.ble.fragment.BleConnFailedFragment;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.AlexaConfigureFragment;
import config.AppConfig;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import standin.SpeakerWifi;
import standin.StandInSpeaker;

/** Setting a speaker up over its own access point, against the stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
public class DirectLinkTest {
    private AppHost host;
    private StandInSpeaker speaker;
    private ActivityController<LinkDeviceAddActivity> controller;
    private LinkDeviceAddActivity link;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Both statics start from a known value. theAesFormCarriesThePasswordToNewerFirmware turns
        // the AES form back on for itself, and isDirectLink is later asserted true once the
        // speaker answers.
        AppConfig.aesConnectSupported = false;
        LinkDeviceAddActivity.isDirectLink = false;
        host = AppHost.start();
        speaker = SetupFlow.newSpeaker(host, "Attic");
        phoneAtHome();
        controller = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup();
        link = controller.get();
        // the way in: "direct link" on the BLE failure page
        link.replaceFragment(new BleConnFailedFragment(), true);
        assertTrue(waitForStep(link, BleConnFailedFragment.class, 2000));
        click(link, R.id.txt_directlink);
        assertTrue(waitForStep(link, DirectLinkWifiSettingFragment.class, 2000));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The user joins the speaker's access point in Wi-Fi settings and comes back: the list of its networks. */
    private ListView toNetworkList() throws Exception {
        // Next sends the user to the system Wi-Fi settings. The 3 s pause that follows shows that
        // the step does not advance while the phone is still on the home network.
        click(link, R.id.btn_next);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started(link).getAction());
        AppHost.waitFor(() -> false, 3000);
        assertTrue("nothing happens off the speaker's access point", step(link) instanceof DirectLinkWifiSettingFragment);
        phoneOnSpeakerAp(speaker);
        // Pausing and resuming stands in for the user coming back from Settings, which is when the
        // step checks the phone's network again.
        controller.pause().resume();
        assertTrue(waitForStep(link, DirectNetworkListFragment.class, 10000));
        ListView list = step(link).getView().findViewById(R.id.vlist);
        // The list must reach three rows; the last one, row 2, is the entry for typing another
        // network.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
        return list;
    }

    /**
     * Reads the text of a view on whichever step is shown at the moment.
     */
    private String shown(int id) {
        return ((TextView) step(link).getView().findViewById(id)).getText().toString();
    }

    private void connectWith(String password) throws Exception {
        type(link, R.id.edit_router_pwd, password);
        click(link, R.id.vtxt_connect);
        assertTrue(waitForStep(link, DirectLinkFragment.class, 2000));
    }

    /** The phone goes back to the router; the flow follows the speaker there by its uuid, then the Alexa pages. */
    private void foundOnTheRouter(String network) throws Exception {
        // The speaker has to reach the router before the phone leaves its access point, and the
        // network it joined must be the one chosen.
        assertTrue("the speaker joined", AppHost.waitFor(() -> speaker.wifi.isOnRouter(), 10000));
        assertEquals(network, speaker.wifi.getEssid());
        phoneOn(network);
        // Discovery on the router is given 40 s. The device is matched by the uuid read earlier
        // from the speaker's status, and its address must now be the speaker's address on the
        // router.
        assertTrue("found by its uuid", AppHost.waitFor(() -> link.getDevice() != null, 40000));
        assertEquals(speaker.getUdn(), link.getDevice().uuid);
        assertEquals(speaker.getIp(), link.getDevice().ip);
        assertTrue(AppHost.waitFor(() -> step(link) instanceof AlexaReadyInfoFragment || step(link) instanceof AlexaSplashFragment, 20000));
        assertTrue(LinkDeviceAddActivity.isDirectLink);  // wlanGetConnectState answered
    }

    private static void phoneOn(String network) throws Exception {
        // Only the network name varies; the MAC and the addresses are the same for every call.
        com.galsaza.app.Radios.joinWifi(network, "a0:b1:c2:d3:e4:09", "127.0.0.1", "127.0.0.1");
    }

    @Test
    public void onTheSpeakersAccessPointItsStatusMakesItTheDeviceToSetUp() throws Exception {
        toNetworkList();
        // Reaching the list is enough: the status read from the speaker on its access point has
        // already been stored as the current device, including the access-point SSID and the
        // speaker's name.
        DeviceItem device = WAApplication.instance.currentDevice;
        assertEquals(speaker.getIp(), device.ip);
        assertEquals(speaker.getUdn(), device.uuid);
        assertEquals(speaker.getApSsid(), device.ssidName);
        assertEquals("Attic", device.name);
    }

    @Test
    public void theNetworkListShowsWhatTheSpeakerSeesAndChecksThePassword() throws Exception {
        speaker.wifi.join("Neighbour", "other-pass");  // on a router already: that one is preselected, not listed twice
        // The store is keyed by the hex form of the SSID, the same encoding the network frame
        // uses. This is how the list finds the saved password for the preselected network.
        new WifiPasswordStore(link).savePassword(SpeakerWifi.hex("Neighbour"), "other-pass");
        ListView list = toNetworkList();
        assertEquals("Neighbour", shown(R.id.vtxt_wifi_name));
        assertEquals("saved password", "other-pass", shown(R.id.edit_router_pwd));
        assertEquals(getString(R.string.harman_direct_networkconfig_other), shown(list, 2));
        tapRow(list, 0);
        assertEquals(HOME, shown(R.id.vtxt_wifi_name));
        // A three-character password is rejected with a length toast before anything is sent.
        type(link, R.id.edit_router_pwd, "abc");
        click(link, R.id.vtxt_connect);
        assertEquals(getString(R.string.harman_direct_selectnetwork_pwdlength), toast());
        // With the phone back on the home network, connecting is refused with a toast naming the
        // speaker's access point, and the step does not change.
        phoneAtHome();
        type(link, R.id.edit_router_pwd, HOME_PASSWORD);
        click(link, R.id.vtxt_connect);
        assertTrue(toast().startsWith("Your phone is not connected to " + speaker.getApSsid()));
        assertTrue(step(link) instanceof DirectNetworkListFragment);
    }

    @Test
    public void aSpeakerSetUpOverItsAccessPointIsFoundOnTheRouter() throws Exception {
        toNetworkList();
        assertEquals(HOME, shown(R.id.vtxt_wifi_name));
        connectWith(HOME_PASSWORD);
        foundOnTheRouter(HOME);
    }

    @Test
    public void theAesFormCarriesThePasswordToNewerFirmware() throws Exception {
        // With the flag on and firmware 4.2.5800, the password goes in the AES form; the rest of
        // the flow matches the plain case.
        AppConfig.aesConnectSupported = true;
        speaker.setFirmware("4.2.5800");
        toNetworkList();
        connectWith(HOME_PASSWORD);
        foundOnTheRouter(HOME);
    }

    @Test
    public void aHiddenNetworkTypedInIsJoinedByName() throws Exception {
        // The network is added to those the speaker can join; this test reaches it only by typing
        // its name on the other-network step.
        speaker.wifi.addNetwork("Cellar", "hidden-pass", 80, true);
        ListView list = toNetworkList();
        // Row 2 is the entry for a network that is not in the list.
        tapRow(list, 2);
        assertTrue(waitForStep(link, DirectOtherFragment.class, 2000));
        type(link, R.id.edit_ssid, "Cellar");
        type(link, R.id.edit_pwd, "hidden-pass");
        click(link, R.id.vtxt_connect);
        assertTrue(waitForStep(link, DirectLinkFragment.class, 2000));
        foundOnTheRouter("Cellar");
    }

    @Test
    public void aWrongPasswordEndsOnTheFailurePage() throws Exception {
        toNetworkList();
        connectWith("not-the-password");
        // The phone returns home at once, so the flow searches the router for a speaker that never
        // arrives.
        phoneAtHome();
        // the speaker never comes up on the router: after the 60 s search the failure page
        assertTrue(AppHost.waitFor(() -> {
            // Each poll advances the main looper's clock by 5 s, so the 60 s search runs out after
            // about a dozen polls, well within 30 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return step(link) instanceof AlexaConfigureFragment;
        }, 30000));
        assertFalse(speaker.wifi.isOnRouter());
    }

    /**
     * Renders a row through the adapter and reads its network-name text, so the check does not
     * depend on the list having laid the row out.
     */
    private String shown(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.wifi_name)).getText().toString();
    }

    private String getString(int id) {
        return link.getString(id);
    }
}
