/*
 * Exercises the play history through an app host that runs a speaker. The first test fills
 * tb_last_played to its limit, then waits for the speaker's track to push the oldest row out. The
 * second test clears both tables and puts three tracks into the media store. It then checks which
 * history and favourite songs are matched back to those tracks. Each test starts its own host, and
 * stop closes it afterwards.
 */
package com.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.data.model.AlbumInfo;
import com.galsaza.app.AppHost;
import com.galsaza.app.MediaStoreStandIn;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ConfigStore;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The play history: what a speaker plays from the phone enters tb_last_played, which
 * keeps at most 100 songs; PlayHistoryLoader finds the phone's tracks behind the history and the
 * favourites in the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {

    /**
     * Assigned inside each test; stop calls stop on it after every test.
     */
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Empties the history and the album table, so rows from an earlier test or from app start-up
     * do not count.
     */
    private static void clearTables() {
        for (String table : new String[]{"tb_last_played", "tb_album_info"}) {
            WAApplication.instance.database.execSQL("delete from " + table);
        }
    }

    /**
     * Builds a song with a fixed artist and album, leaving mediaId null. The tests vary only
     * title, playUri and sourceType.
     */
    private static AlbumInfo song(String title, String playUri, String sourceType) {
        AlbumInfo a = new AlbumInfo();
        a.title = title;
        a.artist = "Artist";
        a.creator = "Artist";
        a.album = "Album";
        a.playUri = playUri;
        a.sourceType = sourceType;
        return a;
    }

    /**
     * Titles in the order loadAllLastPlayed returns them; the tests check only membership and
     * size.
     */
    private static List<String> history() {
        List<String> titles = new ArrayList<>();
        for (AlbumInfo a : LastPlayedDao.loadAllLastPlayed(WAApplication.instance.database)) {
            titles.add(a.title);
        }
        return titles;
    }

    @Test
    public void aTrackPlayedFromThePhoneEntersTheFullHistoryInPlaceOfTheOldest() throws Exception {
        clearTables();
        // 100 rows is the table's limit, so the next song must replace one. publishTime 1000+i
        // makes Old 0 (1000) the oldest row and Old 99 (1099) the newest.
        List<AlbumInfo> full = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            AlbumInfo a = song("Old " + i, "http://192.168.1.20:8080/old/" + i + ".mp3", "local");
            a.mediaId = String.valueOf(i + 1);
            a.publishTime = String.valueOf(1000 + i);
            full.add(a);
        }
        LastPlayedDao.insertAllLastPlayed(WAApplication.instance.database, full);
        // The one speaker, Den, plays Blue Train with source type local, which the app is expected
        // to record in the history.
        host = AppHost.start(s -> s.setTrack("Blue Train", "Saxophonist", "local"), "Den");

        // Polls for up to 30 seconds, because the track reaches the history only after the app
        // hears it from the speaker.
        assertTrue(AppHost.waitFor(() -> history().contains("Blue Train"), 30000));
        List<String> titles = history();
        // Still 100 rows after the insert. Old 0, the oldest by publishTime, was dropped, while
        // Old 1, the next oldest, stays.
        assertEquals(100, titles.size());
        assertFalse(titles.contains("Old 0"));
        assertTrue(titles.contains("Old 1"));
    }

    @Test
    public void theHistoryAndFavouritesAreFoundInTheMediaStore() throws Exception {
        host = AppHost.start();
        // Runs the main-thread work queued at start-up before the tables are cleared, so that work
        // cannot add rows afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        clearTables();
        // With an empty history and no favourites, the loader returns null rather than an empty
        // list.
        assertNull(PlayHistoryLoader.getPlayHistory());

        // The store holds three tracks, with ids 7, 9 and 11 and distinct artists.
        MediaStoreStandIn store = MediaStoreStandIn.install();
        store.addTrack(7, "Seven", "Artist A", 200000, 1, null);
        store.addTrack(9, "Nine", "Artist B", 210000, 2, null);
        store.addTrack(11, "Eleven", "Artist C", 220000, 3, null);
        // Seven is a favourite. It carries no mediaId, so only the number at the end of its phone
        // URL can tie it to media-store track 7.
        new AlbumDao().insertAlbumSong(song("Seven", "http://192.168.1.20:8080/audio-item-7", "local"),
                "@Favorite5_@_2_@_0Default");
        // Nine goes in through saveConfig, the path a played song takes into the history.
        ConfigStore.saveConfig(song("Nine", "http://192.168.1.20:8080/audio-item-9", "local"));
        // not from the phone, or gone from the phone: not looked up, or not found
        ConfigStore.saveConfig(song("Eleven", "http://radio.example/audio-item-11", "TuneIn"));
        // Gone points at track 40, which the store does not hold, so the lookup finds nothing for
        // it.
        ConfigStore.saveConfig(song("Gone", "http://192.168.1.20:8080/audio-item-40", "local"));

        // Keyed by mediaId in a TreeMap, so the result prints in a fixed order whatever order the
        // loader returns.
        TreeMap<String, String> found = new TreeMap<>();
        for (AlbumInfo a : PlayHistoryLoader.getPlayHistory()) {
            found.put(a.mediaId, a.title + " / " + a.artist);
        }
        // The artists read Artist A and Artist B rather than the songs' own "Artist", so title and
        // artist were taken from the media store.
        assertEquals("{7=Seven / Artist A, 9=Nine / Artist B}", found.toString());
    }
}
