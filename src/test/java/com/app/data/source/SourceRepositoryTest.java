package com.app.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.app.data.AppStatus;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import config.AppConfig;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The source (service) lists behind the menus: the bundled asset all_source.xml, the
 * user's saved list, the rules that filter both, and the first-start flag that closes them.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceRepositoryTest {

    private AppHost host;
    private SourceRepository repo;
    private File userFile;
    private boolean firstStart;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        shadowOf(Looper.getMainLooper()).idle();
        repo = WAApplication.instance.sourceRepository;
        // a singleton kept from the first app of the JVM, with its file path
        Field path = SourceRepository.class.getDeclaredField("userSourceFilePath");
        path.setAccessible(true);
        userFile = new File((String) path.get(repo));
        userFile.delete();
        firstStart = AppStatus.isFirstStart();
    }

    @After
    public void stop() {
        AppConfig.hideInvisibleSources = true;
        AppConfig.closeSourcesOnFirstStart = false;
        AppStatus.setFirstStart(firstStart);
        host.stop();
        userFile.delete();
    }

    /** "key:open" of each item, in order. */
    private static String describe(List<SourceItem> items) {
        StringBuilder sb = new StringBuilder();
        for (SourceItem item : items) {
            sb.append(sb.length() == 0 ? "" : " ").append(item.key).append(':').append(item.open ? 1 : 0);
        }
        return sb.toString();
    }

    @Test
    public void theBundledListIsFilteredAndClosedOnTheFirstStart() {
        // the visible items of the asset; key 10 never
        assertEquals("21:1 16:1 17:1 22:1 18:1", describe(repo.loadAssetSources()));

        // with the device filtering, 21 (and 29, 10) are hidden too
        AppConfig.hideInvisibleSources = false;
        assertEquals("16:1 17:1 22:1 18:1", describe(repo.loadAssetSources()));

        AppConfig.closeSourcesOnFirstStart = true;
        AppStatus.setFirstStart(true);
        assertEquals("16:0 17:0 22:0 18:0", describe(repo.loadAssetSources()));
        AppStatus.setFirstStart(false);
        assertEquals("16:1 17:1 22:1 18:1", describe(repo.loadAssetSources()));
    }

    @Test
    public void theSavedListIsReadBackAndABrokenOneIsIgnored() throws Exception {
        assertFalse(repo.hasUserSource());
        List<SourceItem> items = repo.loadAssetSources();
        items.get(3).open = false;
        repo.saveToFile(items);
        assertTrue(repo.hasUserSource());
        assertEquals("16:1 17:1 22:0 18:1", describe(repo.loadUserSourcesFiltered()));

        // an item without a numeric "visible" makes the whole list unreadable
        try (FileWriter w = new FileWriter(userFile)) {
            w.write("<root><item visible=\"yes\"><key>16</key><open>1</open></item></root>");
        }
        assertNull(repo.loadUserSourcesFiltered());
        assertFalse(repo.hasUserSource());
    }
}
