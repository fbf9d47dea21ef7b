package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.app.data.source.SourceRepository;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The music-service on/off list: AddMoreServicesActivity, opened by intent, shows the
 * services of the bundled source list through LocalMenuGroupAdapter and LocalMenuSettingAdapter, and
 * saves the switches the user flips.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMoreServicesTest {

    private AppHost host;
    private File userFile;

    @Before
    public void start() throws Exception {
        // the speaker has iHeartRadio (17) closed in streams_all
        host = AppHost.start(s -> s.setMasks("0", "0", "450000"), "Den");
        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDeviceCount() >= 1, 20000));
        // the repository is a singleton kept from the first app of the JVM, with its file path
        Field path = SourceRepository.class.getDeclaredField("userSourceFilePath");
        path.setAccessible(true);
        userFile = new File((String) path.get(WAApplication.instance.sourceRepository));
        userFile.delete();
    }

    @After
    public void stop() {
        host.stop();
        userFile.delete();
    }

    /** The rows of the one service group: name and whether its switch shows "on". */
    private static List<String> services(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView groups = activity.findViewById(R.id.vlist);
        assertEquals(1, groups.getChildCount());
        assertEquals("Music Services", ((TextView) groups.getChildAt(0).findViewById(R.id.vgroup)).getText());
        ListView rows = groups.getChildAt(0).findViewById(R.id.vlist);
        List<String> services = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            int icon = shadowOf(row.findViewById(R.id.vonoff).getBackground()).getCreatedFromResId();
            services.add(((TextView) row.findViewById(R.id.vname)).getText()
                    + (icon == R.drawable.icon_alarm_open ? " on" : " off"));
        }
        return services;
    }

    private static void flip(Activity activity, int row) {
        ListView groups = activity.findViewById(R.id.vlist);
        ListView rows = groups.getChildAt(0).findViewById(R.id.vlist);
        rows.getChildAt(row).findViewById(R.id.vonoff).performClick();
    }

    @Test
    public void servicesAreSwitchedAndTheChoiceIsKept() {
        Activity activity = Robolectric.buildActivity(AddMoreServicesActivity.class).setup().get();
        assertEquals(List.of("Pandora on", "TuneIn on", "iHeartRadio on", "Spotify on", "TIDAL on"), services(activity));
        assertEquals("Edit Music Services", ((TextView) activity.findViewById(R.id.vtitle)).getText());

        flip(activity, 0);
        flip(activity, 3);
        flip(activity, 3);
        assertEquals(List.of("Pandora off", "TuneIn on", "iHeartRadio on", "Spotify on", "TIDAL on"), services(activity));
        activity.findViewById(R.id.vback).performClick();
        assertTrue(activity.isFinishing());

        // with a speaker selected: the saved choice, and the speaker's own flags for the services it reports
        WAApplication.instance.currentDevice = UpnpDeviceManager.getInstance().getAllDevices().get(0);
        activity = Robolectric.buildActivity(AddMoreServicesActivity.class).setup().get();
        assertEquals(List.of("Pandora off", "TuneIn on", "iHeartRadio off", "Spotify on", "TIDAL on"), services(activity));
        assertEquals("Add Music Service", ((TextView) activity.findViewById(R.id.vtitle)).getText());
    }
}
