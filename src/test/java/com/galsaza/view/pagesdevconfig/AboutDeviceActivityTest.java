package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import com.data.model.DeviceItem;
import com.data.model.DeviceSetting;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.h.ui.dialog.AlexaLanguageDialog;
import com.velraria.adapter.DeviceInfoAdapter;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInSpeaker;

/** The About screen of a speaker and its Alexa-language dialog. */
@RunWith(RobolectricTestRunner.class)
public class AboutDeviceActivityTest {

    private AppHost host;
    private StandInSpeaker den;
    private ActivityController<AboutDeviceActivity> controller;
    private ListView list;

    @Before
    public void start() throws Exception {
        // Den reports 4.2.8020 and any other speaker 4.2.9100, so the firmware row tells which
        // speaker answered; the row shows these with .1 appended.
        host = AppHost.start(s -> s.setFirmware(s.getName().equals("Den") ? "4.2.8020" : "4.2.9100"), "Den", "Kitchen");
        den = host.speakers.get(0);
        // Discovery may take up to 20 s; open is given the DeviceItem the app itself built for
        // Den.
        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDevice(den.getUdn()) != null, 20000));
        open(UpnpDeviceManager.getInstance().getDevice(den.getUdn()));
    }

    private void open(DeviceItem device) throws Exception {
        WAApplication.instance.selectedDevice = device;
        WAApplication.instance.currentDevice = device;
        // Both fields are set before the screen is built, so the screen created here finds the
        // device.
        controller = Robolectric.buildActivity(AboutDeviceActivity.class).setup();
        list = controller.get().findViewById(R.id.vlist);
        // The firmware row (code 3) arrives from the speaker after the screen is built, so open
        // returns only once it is present; every test reads rows after this wait.
        assertTrue(AppHost.waitFor(() -> row(3) != null, 10000));
    }

    @After
    public void stop() {
        // controller is whichever screen open built last; the group-member test destroys the first
        // one itself before opening another.
        controller.pause().stop().destroy();
        host.stop();
    }

    private List<DeviceSetting> rows() {
        return ((DeviceInfoAdapter) list.getAdapter()).getItems();
    }

    /** The row with this status code, or null. */
    private DeviceSetting row(int status) {
        // Returns the first row with the given status, or null when the screen has none, as for
        // code 14 on a group member.
        for (DeviceSetting s : rows()) {
            if (s.status == status) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void itShowsTheNameAddressAndFirmwareTheSpeakerReports() {
        assertEquals("Den", row(0).detail);
        assertEquals("Device Name", row(0).label);
        assertEquals(den.getIp(), row(5).detail);
        assertEquals("4.2.8020.1", row(3).detail);
        assertEquals("StandInNet", row(8).detail);
        assertEquals(den.getStatusUuid(), row(4).detail);
        // The first on-screen row must show the label of the adapter's first item, so the screen's
        // order follows the adapter.
        assertEquals("the first rows on screen: the Wi-Fi section", rows().get(0).label,
                ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.vName)).getText().toString());
    }

    @Test
    public void theHideSsidSwitchSetsItOnTheSpeaker() throws Exception {
        // Hide-SSID starts as "0"; clicking the switch in a row view made from the adapter sends
        // "1" to the speaker, and the row itself shows "1" once the value comes back.
        assertEquals("0", row(14).detail);
        int position = rows().indexOf(row(14));
        list.getAdapter().getView(position, null, list).findViewById(R.id.checked).performClick();
        assertTrue(AppHost.waitFor(() -> "1".equals(den.getHideSsid()) && "1".equals(row(14).detail), 10000));
    }

    @Test
    public void theAlexaLanguageRowSetsTheLanguageTheDialogOffers() throws Exception {
        assertEquals("Alexa Language", row(16).label);
        // Clicking the language row opens the dialog, which is then found as the latest dialog
        // Robolectric recorded.
        list.performItemClick(null, rows().indexOf(row(16)), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlexaLanguageDialog);
        // The UK choice closes the dialog and sets en-GB on the speaker; the row then shows the
        // language by its full name.
        dialog.findViewById(R.id.dlg_alexa_uk).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppHost.waitFor(() -> "en-GB".equals(den.getLanguage()), 10000));
        assertTrue(AppHost.waitFor(() -> "English (United Kingdom)".equals(row(16).detail), 10000));
    }

    @Test
    public void aGroupMembersDetailsComeThroughItsMaster() throws Exception {
        StandInSpeaker kitchen = host.speakers.get(1);
        // The first screen is destroyed here; the one open builds next is destroyed in stop.
        controller.pause().stop().destroy();
        // A member made by hand with role slave, Kitchen's address and Den's UDN as router; its
        // firmware and UUID rows must come out as Kitchen's (4.2.9100.1), not Den's.
        DeviceItem member = new DeviceItem();
        member.role = "slave";
        member.name = "Kitchen";
        member.ip = kitchen.getIp();
        member.router = den.getUdn();
        open(member);
        assertEquals("4.2.9100.1", row(3).detail);
        assertEquals(kitchen.getStatusUuid(), row(4).detail);
        assertNull("no hotspot switch for a group member", row(14));
    }
}
