package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.skin.SkinPathHolder;
import com.galsaza.skin.SkinPrefs;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.StandInSpeaker;

/** The device-centre screens a speaker's settings open: bass/treble, colour, sleep timer, and the
 * screens nothing starts yet. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCentreTest {

    private AppHost host;
    private StandInSpeaker den;
    private DeviceItem device;

    @Before
    public void start() throws Exception {
        // a speaker reports the music services it has (streams_all): here every one
        host = AppHost.start(s -> s.setMasks(null, null, "7FFFFF"), "Den");
        den = host.speakers.get(0);
        // The app's DeviceItem for den; the tone test reads the speaker's answers back from its
        // fields.
        device = AppHost.registered(den);
        // Set before any activity is built, because no screen below is given a device through its
        // intent; this shared field is how the speaker reaches them.
        WAApplication.instance.currentDevice = device;
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Moves a seek bar as a finger does: the bar's own listener sees the release. */
    private static void drag(SeekBar bar, int progress) {
        // The shadow returns the listener the activity registered on the bar. The calls below
        // replay start, change with fromUser true, and stop, in the order a real touch gives them,
        // so code that acts only on release or only on user changes still runs.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        // Progress is set before onProgressChanged, so a listener that reads bar.getProgress()
        // sees the new value rather than the old one.
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    @Test
    public void bassAndTrebleGoToTheSpeakerOverTheUartAndComeBackFromIt() throws Exception {
        ActivityController<BassTrebleActivity> c = Robolectric.buildActivity(BassTrebleActivity.class).setup();
        SeekBar bass = c.get().findViewById(R.id.sb_bass);
        SeekBar treble = c.get().findViewById(R.id.sb_treble);
        drag(bass, 68);      // snaps to 70: level +2
        drag(treble, 27);    // snaps to 30: level -2
        assertEquals(70, bass.getProgress());
        // The levels reach the speaker asynchronously, so the check is polled for up to 10 s
        // instead of asserted at once.
        assertTrue(AppHost.waitFor(() -> den.getBass() == 2 && den.getTreble() == -2, 10000));
        // the speaker's answers (MCU+PAS+B/T) are the levels the screen shows next time
        assertTrue(AppHost.waitFor(() -> device.bass == 2 && device.treble == -2 && device.toneReply.startsWith("MCU+PAS+"), 10000));
        // The first screen is fully destroyed before the second is built, so the second can take
        // its levels only from the device record, not from the first screen's views.
        c.pause().stop().destroy();
        ActivityController<BassTrebleActivity> again = Robolectric.buildActivity(BassTrebleActivity.class).setup();
        // 70 and 30 are the snapped positions for levels +2 and -2, now read back from device.bass
        // and device.treble.
        assertEquals(70, ((SeekBar) again.get().findViewById(R.id.sb_bass)).getProgress());
        assertEquals(30, ((SeekBar) again.get().findViewById(R.id.sb_treble)).getProgress());
        again.pause().stop().destroy();
    }

    @Test
    public void theSleepTimerIsSetOnTheSpeakerAndReadBack() throws Exception {
        ActivityController<ShutdownDeviceActivity> c = Robolectric.buildActivity(ShutdownDeviceActivity.class).setup();
        SeekBar time = c.get().findViewById(R.id.sb_time);
        // The bar reads 0 only once the speaker's answer has arrived, hence the poll rather than a
        // plain assert.
        assertTrue("no timer on the speaker: the bar goes to off", AppHost.waitFor(() -> time.getProgress() == 0, 5000));
        // The value is set directly, not dragged; nothing is sent until vmore is clicked, and that
        // click also closes the screen.
        time.setProgress(900);
        c.get().findViewById(R.id.vmore).performClick();
        assertTrue(c.get().isFinishing());
        // The check accepts anything from 891 up to the 900 sent, as does the read-back below,
        // leaving room for time passing on the speaker between sending and checking.
        assertTrue(AppHost.waitFor(() -> den.getShutdownSeconds() > 890, 5000));
        ActivityController<ShutdownDeviceActivity> again = Robolectric.buildActivity(ShutdownDeviceActivity.class).setup();
        SeekBar shown = again.get().findViewById(R.id.sb_time);
        assertTrue(AppHost.waitFor(() -> shown.getProgress() > 890 && shown.getProgress() <= 900, 5000));
        again.pause().stop().destroy();
    }

    @Test
    public void aSkinIsPreviewedThenKeptOnDone() throws Exception {
        // The three skin packages come from the test resources and are copied into
        // SkinPathHolder.basePath before the colour screen is built, replacing any copy an earlier
        // test left there.
        for (String skin : new String[] {"skin_black.apk", "skin_violet.apk", "skin_white.apk"}) {
            try (InputStream in = getClass().getResourceAsStream("/skins/" + skin)) {
                assertNotNull("the build makes " + skin, in);
                Files.copy(in, new File(SkinPathHolder.basePath, skin).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        ActivityController<ChangeColorActivity> c = Robolectric.buildActivity(ChangeColorActivity.class).setup();
        Activity a = c.get();
        // Black is the skin in use at the start, so its button is disabled.
        assertFalse("the skin in use cannot be picked again", ((RadioButton) a.findViewById(R.id.vradiobtn_black)).isEnabled());
        ((RadioButton) a.findViewById(R.id.vradiobtn_violet)).performClick();
        // The preview reaches the window asynchronously, so the background colour is polled; the
        // title colour is then checked at once.
        assertTrue(AppHost.waitFor(() -> ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor() == 0xFF3C1E5A, 5000));
        assertEquals(0xFFF0E6FF, ((TextView) a.findViewById(R.id.vtxt_title)).getCurrentTextColor());
        // Picking violet only previews it: the stored skin type stays 0 until the finish button is
        // pressed, after which it is 1.
        assertEquals(0, SkinPrefs.getSkinType());
        a.findViewById(R.id.vbtn_finish).performClick();
        assertEquals(1, SkinPrefs.getSkinType());
        c.pause().stop().destroy();
    }

    @Test
    public void theRenameConfirmationNamesTheSpeakerAndCloses() {
        ActivityController<AliasSuccessActivity> c = Robolectric.buildActivity(AliasSuccessActivity.class).setup();
        // The confirmation text must contain the current device's name, Den.
        assertTrue(((TextView) c.get().findViewById(R.id.tv_suc_txt)).getText().toString().contains("Den"));
        c.get().findViewById(R.id.iv_next).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void aMusicServiceSwitchedOffStaysOffForTheMenu() {
        ActivityController<AddMoreServicesActivity> c = Robolectric.buildActivity(AddMoreServicesActivity.class).setup();
        Activity a = c.get();
        android.widget.ListView groups = a.findViewById(R.id.vlist);
        // Each group row holds its own list of services under the same id vlist, so the first
        // group's row is built from the outer adapter to reach the inner list.
        android.widget.ListView services = groups.getAdapter().getView(0, null, groups).findViewById(R.id.vlist);
        // Five services are visible in the first group for a speaker that reports every service in
        // start.
        assertEquals("the visible services of the list", 5, services.getAdapter().getCount());
        com.app.data.source.SourceItem first = ((AddMoreServicesActivity) a).sourceGroups.get(0).items.get(0);
        assertTrue(first.open);
        // The switch in the first service's row flips the open flag of the same SourceItem object
        // held in sourceGroups, which is checked before and after the click.
        services.getAdapter().getView(0, null, services).findViewById(R.id.vonoff).performClick();
        assertFalse(first.open);
        // Leaving by back closes the screen; the loop then looks for the same key stored with open
        // false among the user sources.
        a.findViewById(R.id.vback).performClick();
        assertTrue(a.isFinishing());
        boolean savedOff = false;
        for (com.app.data.source.SourceItem item : WAApplication.instance.sourceRepository.loadUserSources()) {
            // The OR keeps savedOff true once any stored item matches, so later items cannot clear
            // it.
            savedOff |= item.key == first.key && !item.open;
        }
        assertTrue("saved for the menu", savedOff);
        c.pause().stop().destroy();
    }

    @Test
    public void theLightControlScreenOpens() {
        ActivityController<com.galsaza.view.pagesmsccontent.lightctrl.LightCtrlActivity> c =
                Robolectric.buildActivity(com.galsaza.view.pagesmsccontent.lightctrl.LightCtrlActivity.class).setup();
        // The only check is that the activity is created and has a content view.
        assertNotNull(c.get().findViewById(android.R.id.content));
        c.pause().stop().destroy();
    }
}
