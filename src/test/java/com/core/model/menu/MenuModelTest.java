package com.core.model.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.data.source.SourceItem;
import com.app.data.source.SourceRepository;
import com.data.model.DeviceItem;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.StorageHelper;
import config.AppConfig;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.TreeMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInSpeaker;

/**
 * The side-menu model of the selected speaker: the menu lists it sends as the
 * speaker changes, built from the speaker's capability masks, and the source list behind them, read
 * from the bundled asset or the country features and kept in the user file.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuModelTest {

    private AppHost host;
    private final List<List<?>> menus = new ArrayList<>();
    private Thread testThread;
    /** Keeps the menu lists sent while the test selects speakers (not those of background events). */
    private final Observer observer = (o, arg) -> {
        Object payload = ((MenuEvent) arg).payload;
        if (payload instanceof List && Thread.currentThread() == testThread) {
            menus.add((List<?>) payload);
        }
    };

    @Before
    public void start() throws Exception {
        // capability bit 19 makes plm_support count; plm_support: Bluetooth (bit 2) and optical (bit 4).
        // streams_all (Attic only): services 16, 18 and 22 open on the speaker, 17 closed. Without it the
        // saved list cannot be read with the speaker's flags, so the polls' own menu refreshes save nothing.
        host = AppHost.start(s -> {
            boolean den = s.getName().equals("Den");
            s.setMasks(den ? "0x80000" : "0", "14", den ? null : "450000");
        }, "Den", "Attic");
        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDeviceCount() >= 2, 20000));
        // what the dashboard does with no speaker selected; it already saves the bundled sources
        MenuModel.getInstance().setCurrentKey(null);
        userSourceFile().delete();
        testThread = Thread.currentThread();
        MenuModel.getInstance().addObserver(observer);
    }

    @After
    public void stop() throws Exception {
        MenuModel.getInstance().deleteObserver(observer);
        AppConfig.useAssetSources = true;
        host.stop();
        userSourceFile().delete();
    }

    /** The saved source list; the repository is a singleton kept from the first app of the JVM. */
    private static File userSourceFile() throws Exception {
        Field path = SourceRepository.class.getDeclaredField("userSourceFilePath");
        path.setAccessible(true);
        return new File((String) path.get(WAApplication.instance.sourceRepository));
    }

    /** What the device list does when a speaker is tapped. */
    private void select(StandInSpeaker speaker) {
        DeviceItem device = UpnpDeviceManager.getInstance().getDevice(speaker.getUdn());
        WAApplication.instance.currentDevice = device;
        MenuModel.getInstance().setCurrentKey(device.uuid);
    }

    /** Service key to open flag of the saved source list, as the file holds it. */
    private static Map<Integer, Boolean> savedSources() {
        Map<Integer, Boolean> open = new TreeMap<>();
        AppConfig.skipSourceFiltering = true;
        try {
            for (SourceItem item : WAApplication.instance.sourceRepository.loadUserSourcesFiltered()) {
                open.put(item.key, item.open);
            }
        } finally {
            AppConfig.skipSourceFiltering = false;
        }
        return open;
    }

    @Test
    public void theMenuFollowsTheSelectedSpeakersMasks() throws Exception {
        File cache = new File(new File(StorageHelper.getStorageDir(),
                String.valueOf(WAApplication.instance.getPackageName().hashCode())), "all_sources_name.dat");
        cache.delete();
        StandInSpeaker den = host.speakers.get(0);
        StandInSpeaker attic = host.speakers.get(1);

        select(den);
        assertTrue(MenuModel.getInstance().isLoading());
        // the inputs: separator, line-in, Bluetooth, optical, light control
        assertEquals(5, MenuModel.getInstance().getPlmItems().size());
        // after search, favourites, my music, (the voice service,) "add music service"
        assertTrue(menus.get(menus.size() - 1).size() >= 4 + 5);
        // the first build takes the bundled sources as they are
        assertEquals(Map.of(16, true, 17, true, 18, true, 21, true, 22, true), savedSources());

        int sent = menus.size();
        select(den);
        assertFalse(MenuModel.getInstance().isLoading());
        assertEquals("the same speaker again sends no new menu", sent, menus.size());

        select(attic);
        assertEquals(sent + 1, menus.size());
        // without capability bit 19 only line-in (always shown) and light control stay
        assertEquals(3, MenuModel.getInstance().getPlmItems().size());
        // later builds take the saved list with the speaker's own open flags
        assertEquals(Map.of(16, true, 17, false, 18, true, 21, true, 22, true), savedSources());

        // the input list is cached once, from the first speaker
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache))) {
            assertEquals(5, ((List<?>) in.readObject()).size());
        }
    }

    @Test
    public void withoutTheAssetTheCountryFeaturesGiveTheSources() throws Exception {
        AppConfig.useAssetSources = false;
        Locale locale = Locale.getDefault();
        try {
            select(host.speakers.get(0));
            // "other" countries: TuneIn (16), iHeartRadio (17), Spotify (22), TIDAL (18)
            assertEquals(Map.of(16, true, 17, true, 18, true, 22, true), savedSources());

            // the locale first: a poll's own refresh after the delete then saves the same list
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            userSourceFile().delete();
            MenuModel.getInstance().refresh();
            assertEquals(Map.of(3, true, 11, true, 14, true, 15, true, 16, true, 17, true, 22, true), savedSources());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
