/*
 * Robolectric tests of setting a speaker up over BLE, from the type list to the result page. Each
 * test gets a fresh host and a speaker named Patio made by SetupFlow.newSpeaker. That speaker is
 * in set-up mode, sees HomeNet, and the app's direct-link and search addresses point at it. The
 * speaker is wrapped by StandInBleSpeaker, with the phone on HomeNet and Bluetooth on.
 * toPasswordStep drives the screens up to the password step and is shared by the success,
 * saved-password and wrong-password tests. The other tests cover the location and Bluetooth
 * prompts, the filtering of scan results, and EasyLinkService called directly with a listener.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble.fragment;

import static com.galsaza.view.pagesmsccontent.easylink.SetupFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import com.data.db.WifiPasswordStore;
import com.galsaza.view.pagesmsccontent.easylink.core.link.callback.SetupListener;
import com.galsaza.view.pagesmsccontent.easylink.core.link.model.ConnectResult;
import com.galsaza.view.pagesmsccontent.easylink.core.link.protocol.EasyLinkService;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.AlexaConfigureFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.Radios;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSplashFragment;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaIntroActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SelectDeviceActivity;
import com.galsaza.view.pagesmsccontent.easylink.SetupFlow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import standin.StandInBleSpeaker;
import standin.StandInSpeaker;

/** Setting a speaker up over BLE, against the stand-in speaker's BLE side. */
@RunWith(RobolectricTestRunner.class)
public class BleSetupTest {
    /**
     * Started in setUp and stopped in tearDown, which shuts down what the test used.
     */
    private AppHost host;
    private StandInSpeaker speaker;
    /**
     * The BLE side of speaker, which is used to build its BluetoothDevice, advertise it and read
     * the phone info it received.
     */
    private StandInBleSpeaker ble;

    @Before
    public void setUp() throws Exception {
        // frames come with the clock: the endless spinners of the steps do not hold the looper's idle
        ShadowChoreographer.setPaused(true);
        host = AppHost.start();
        // Besides making the speaker, newSpeaker adds it to host.speakers and sets AppConfig's
        // search target and direct-link host to its address.
        speaker = SetupFlow.newSpeaker(host, "Patio");
        ble = new StandInBleSpeaker(speaker);
        // The password step reads the phone's current network, so this is why it shows HOME.
        phoneAtHome();
        // With Bluetooth on, the intro step has no switch to show; theBleIntroAsksForLocation
        // turns it off itself.
        Radios.enableBluetooth();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** SelectDeviceActivity → Alexa intro → BLE intro → scan list → password → setup, up to the password step. */
    private LinkDeviceAddActivity toPasswordStep() throws Exception {
        SelectDeviceActivity select = start(SelectDeviceActivity.class);
        // Row 0 is the type this flow follows; the type list reports it by starting the intro
        // activity.
        tapRow((ListView) select.findViewById(R.id.device_type_list), 0);
        Intent intro = started(select);
        assertEquals(AmazonAlexaIntroActivity.class.getName(), intro.getComponent().getClassName());
        AmazonAlexaIntroActivity introActivity = start(AmazonAlexaIntroActivity.class, intro);
        // On the intro activity, vbtn_prev is the button that starts LinkDeviceAddActivity, whose
        // intent is captured on the next line.
        introActivity.findViewById(R.id.vbtn_prev).performClick();
        LinkDeviceAddActivity link = start(LinkDeviceAddActivity.class, started(introActivity));
        assertTrue(step(link) instanceof BleWpsFragment);
        click(link, R.id.btn_next);
        assertTrue(waitForStep(link, BleDeviceListFragment.class, 2000));
        BluetoothDevice device = Radios.bleDevice(ble);
        // waitFor retries the advertisement until Radios.advertise returns true, which the message
        // ties to the scan list having a scan running; it fails after 10 s.
        assertTrue("a scan runs", AppHost.waitFor(() -> Radios.advertise(ble, device), 10000));
        ListView list = step(link).getView().findViewById(R.id.list_view);
        // Exactly one row: the advertised speaker.
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        assertTrue(waitForStep(link, BlePasswordFragment.class, 2000));
        return link;
    }

    @Test
    public void aSpeakerSetUpOverBleIsFoundOnTheNetwork() throws Exception {
        LinkDeviceAddActivity link = toPasswordStep();
        type(link, R.id.edit_router_pwd, HOME_PASSWORD);
        click(link, R.id.vtxt_connect);
        // The config step appears at once on connect, before any answer from the speaker.
        assertTrue(step(link) instanceof BleConnConfigFragment);
        // Up to 40 s are allowed for the speaker to join and be found. getDevice stays null until
        // then, and the uuid check ties the found device to this speaker's UDN.
        assertTrue("found by its uuid", AppHost.waitFor(() -> link.getDevice() != null, 40000));
        assertEquals(speaker.getUdn(), link.getDevice().uuid);
        assertEquals(HOME, speaker.wifi.getEssid());
        assertNotNull(ble.getPhoneInfo());
        // The flow ends on either of two result fragments; both are accepted.
        assertTrue(AppHost.waitFor(() -> step(link) instanceof AlexaReadyInfoFragment || step(link) instanceof AlexaSplashFragment, 20000));
    }
    @Test
    public void theBleIntroAsksForLocationAndShowsTheBluetoothSwitchWhileItIsOff() throws Exception {
        // Denied location and Bluetooth off together let one activity show both the permission
        // request and the Bluetooth switch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(Radios.adapter()).setEnabled(false);
        ActivityController<LinkDeviceAddActivity> controller = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup();
        LinkDeviceAddActivity link = controller.get();
        // The intro asks for location as soon as the activity is set up.
        assertEquals(66, shadowOf(link).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The pause and resume run the intro's resume checks again, now with location granted.
        controller.pause().resume();
        View bluetoothOff = step(link).getView().findViewById(R.id.ble_layout);
        assertEquals(View.VISIBLE, bluetoothOff.getVisibility());
        shadowOf(Radios.adapter()).setEnabled(true);
        // The broadcast reports the adapter as on; the intro hides the switch when it handles it.
        link.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The condition never holds, so this only lets 300 ms pass for the broadcast to be
        // handled.
        AppHost.waitFor(() -> false, 300);
        assertEquals(View.GONE, bluetoothOff.getVisibility());
        click(link, R.id.veasy_link_prev);
        // Prev on the BLE intro goes back to the type list and closes this activity.
        assertEquals(SelectDeviceActivity.class.getName(), started(link).getComponent().getClassName());
        assertTrue(link.isFinishing());
    }

    @Test
    public void aDeniedLocationIsAskedForOnceByTheIntroAndOnceByTheScanList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<LinkDeviceAddActivity> controller = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup();
        LinkDeviceAddActivity link = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(link).getLastRequestedPermission();
        assertEquals(66, asked.requestCode);
        // the user says no: the dialog goes and the step resumes
        controller.pause().resume();
        // The same request object means the intro did not ask again on resume.
        assertSame("the intro asks once", asked, shadowOf(link).getLastRequestedPermission());
        click(link, R.id.btn_next);
        assertTrue(waitForStep(link, BleDeviceListFragment.class, 2000));
        // The scan list makes its own request with code 1, distinct from the intro's.
        assertTrue("the scan list asks", AppHost.waitFor(() -> shadowOf(link).getLastRequestedPermission().requestCode == 1, 5000));
        ShadowActivity.PermissionsRequest listAsked = shadowOf(link).getLastRequestedPermission();
        controller.pause().resume();
        // assertFalse over a 5 s wait checks that no new request appears after the second resume.
        assertFalse("the scan list asks once", AppHost.waitFor(() -> shadowOf(link).getLastRequestedPermission() != listAsked, 5000));
    }

    @Test
    public void theScanListsEachMarkedSpeakerOnceAndLeavesWhenLocationStaysOff() throws Exception {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS off makes the scan list open its dialog asking to turn location on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LinkDeviceAddActivity link = start(LinkDeviceAddActivity.class);
        click(link, R.id.btn_next);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String settings = link.getString(R.string.harman_ble_list_GPSdailog_confirm);
        // The dialog's two buttons are searched by label, so the test clicks whichever one carries
        // the settings text.
        for (int id : new int[] {R.id.vconfirm, R.id.vcancel}) {
            if (((TextView) dialog.findViewById(id)).getText().toString().equals(settings)) {
                dialog.findViewById(id).performClick();
            }
        }
        ShadowActivity.IntentForResult toSettings = shadowOf(link).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, toSettings.intent.getAction());
        // A cancelled result with GPS still off sends the flow back to the intro step.
        shadowOf(link).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        assertTrue("still off: back to the intro", waitForStep(link, BleWpsFragment.class, 2000));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(link, R.id.btn_next);
        assertTrue(waitForStep(link, BleDeviceListFragment.class, 2000));
        BluetoothDevice device = Radios.bleDevice(ble);
        BluetoothDevice band = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(band).setName("Band");
        BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        assertTrue(AppHost.waitFor(() -> Radios.advertise(ble, device), 10000));
        // A second advertisement from the same speaker must not add a second row.
        Radios.advertise(ble, device);
        // A named device whose advertisement is not built from the speaker's BLE side; it must not
        // be listed.
        Radios.advertise(band, new byte[] {2, 1, 6, 3, (byte) 0xFF, 0x01, 0x02});
        // A device with no name carrying the speaker's own advertisement; the one-row check shows
        // it is left out too.
        Radios.advertise(unnamed, ble.advertisement());
        ListView list = step(link).getView().findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        // The row's name is the speaker's name as given to newSpeaker.
        assertEquals("Patio", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText());
    }

    @Test
    public void thePasswordStepShowsThePhonesNetworkWithItsSavedPassword() throws Exception {
        WifiPasswordStore store = new WifiPasswordStore(RuntimeEnvironment.getApplication());
        // The store's key is the SSID in double quotes, matching the key loadPassword is given at
        // the end.
        store.savePassword("\"" + HOME + "\"", "old-pass");
        LinkDeviceAddActivity link = toPasswordStep();
        assertEquals(HOME, text(link, R.id.vtxt_wifi_name));
        // The step fills in the password saved for the phone's network.
        assertEquals("old-pass", text(link, R.id.edit_router_pwd));
        type(link, R.id.edit_router_pwd, HOME_PASSWORD);
        click(link, R.id.vtxt_connect);
        assertTrue(step(link) instanceof BleConnConfigFragment);
        // Connecting saves the typed password over the old one under the same key.
        assertEquals(HOME_PASSWORD, store.loadPassword("\"" + HOME + "\"", true));
    }

    @Test
    public void aWrongPasswordEndsOnTheFailurePageAndRetryAsksForItAgain() throws Exception {
        LinkDeviceAddActivity link = toPasswordStep();
        type(link, R.id.edit_router_pwd, "wrong-pass");
        click(link, R.id.vtxt_connect);
        // Up to 20 s are allowed for the speaker to reject the wrong password.
        assertTrue(waitForStep(link, BleConnFailedFragment.class, 20000));
        assertFalse(speaker.wifi.isOnRouter());
        View error = step(link).getView().findViewById(R.id.error_hint);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(link.getString(R.string.ble_link_error_04), text(link, R.id.error_hint));
        // The failure page also offers the direct-link option.
        assertEquals(View.VISIBLE, step(link).getView().findViewById(R.id.txt_directlink).getVisibility());
        click(link, R.id.vtxt_retry);
        assertTrue(waitForStep(link, BlePasswordFragment.class, 2000));
        // Retry returns to the password step with a hint that the password was wrong.
        assertEquals(link.getString(R.string.harman_ble_pwd_pwdincorrect), text(link, R.id.txt_pwdfailed_hint));
        type(link, R.id.edit_router_pwd, "wrong-again");
        click(link, R.id.vtxt_connect);
        // A second wrong password does not show the failure page again; it goes to a different
        // fragment.
        assertTrue("the second failure", waitForStep(link, AlexaConfigureFragment.class, 20000));
    }

    @Test
    public void theTransportWritesTheFramesAndReportsTheSpeakersAnswer() throws Exception {
        List<String> events = new ArrayList<>();
        // Each callback records a fixed label, so the event list shows which callbacks fired and
        // in what order.
        SetupListener listener = new SetupListener() {
            public void onStart() { events.add("disconnected"); }
            public void onStop() { events.add("connected"); }
            public void onFinish() { events.add("service missing"); }
            public void onError(String e) { events.add("error " + e); }
            public void onResult(ConnectResult r) { events.add("reply " + r.getResponse()); }
            public void onSuccess(ConnectResult r) { events.add("dhcp " + r.getIp() + " " + r.getUuid()); }
        };
        new EasyLinkService(RuntimeEnvironment.getApplication()).connect(Radios.bleDevice(ble), HOME, HOME_PASSWORD, listener);
        assertTrue(AppHost.waitFor(() -> events.size() >= 2, 20000));
        // A good connect fires exactly onStop, then onSuccess with the speaker's address and UDN;
        // no onStart or onError comes in between.
        assertEquals(Arrays.asList("connected", "dhcp " + speaker.getIp() + " " + speaker.getUdn()), events);
        assertTrue(ble.getPhoneInfo(), ble.getPhoneInfo().startsWith("LP0.1:INFO:LANG:en_us:HOSTIP:127.0.0.1:CCD:US"));

        // a device whose service lacks the characteristic: reported as a missing service
        events.clear();
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        // The interceptor gives this device a service with the speaker's service UUID but no
        // characteristics.
        shadowOf(other).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.fromString(StandInBleSpeaker.SERVICE_UUID),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY));
            // The connection notice is posted to the main looper, so it arrives after the connect
            // call has returned.
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection("00:11:22:33:44:77"));
        });
        new EasyLinkService(RuntimeEnvironment.getApplication()).connect(other, HOME, HOME_PASSWORD, listener);
        // A service without the characteristic is reported through onFinish, the callback labelled
        // "service missing".
        assertTrue(AppHost.waitFor(() -> events.contains("service missing"), 10000));
    }

    /**
     * Reads a TextView's text in the current step of the frame.
     */
    private static String text(LinkDeviceAddActivity link, int id) {
        return ((TextView) step(link).getView().findViewById(id)).getText().toString();
    }
}
