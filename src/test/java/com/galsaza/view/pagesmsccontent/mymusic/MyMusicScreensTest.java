/*
 * Drives the recently played screen and the add-to-playlist screen under Robolectric, starting
 * each with an intent built the way the screen before it builds one. Each test begins with the
 * last-played, album and folder tables of the application's shared database emptied. It then seeds
 * rows through ConfigStore and the DAOs, clicks rows and buttons, and checks both the text on
 * screen and what the DAOs read back. Row texts are read only after the main looper is idled, and
 * toast text is read from the toast's own title view.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.app.data.AlbumDao;
import com.app.data.LastPlayedDao;
import com.app.data.MusicFolderDao;
import com.data.model.AlbumInfo;
import com.data.model.ViewState;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ConfigStore;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The two "my music" screens, opened by intent as their starter would: batch management of the
 * recently played songs and adding songs to a playlist or creating one,
 * on rows the app's own DAOs put into SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicScreensTest {

    /**
     * Application environment started before each test and stopped after it.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        // The host is started before the tables are cleared, and the database is then reached
        // through WAApplication.instance.
        host = AppHost.start();
        // the database is the app's static one, kept from test to test
        for (String table : new String[]{"tb_last_played", "tb_album_info", "tb_music_folder"}) {
            // All three tables are cleared so that rows from an earlier test cannot shift the
            // positions and counts asserted here; for example, a leftover Morning would add a
            // fourth recently played row.
            WAApplication.instance.database.execSQL("delete from " + table);
        }
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Builds a song whose artist also serves as its creator, and whose album name and file name
     * come from the title with spaces turned to underscores, so "Road Trip" gives Road_Trip.mp3;
     * the duration is fixed at 180000 ms.
     */
    private static AlbumInfo song(String title, String artist) {
        AlbumInfo a = new AlbumInfo();
        a.title = title;
        a.artist = artist;
        a.creator = artist;
        a.album = "Album of " + title;
        a.playUri = "http://192.168.1.20:8080/music/" + title.replace(' ', '_') + ".mp3";
        a.sourceType = "local";
        a.duration = 180000;
        return a;
    }

    /** Plays the songs into the history as DeviceState does, and opens the screen with what it holds. */
    private static Activity openRecentlyPlayed(String... titles) {
        // Songs are saved in argument order, and the screen lists them in that same order,
        // Morning, Noon, Night, as the first test asserts.
        for (String t : titles) {
            ConfigStore.saveConfig(song(t, "Artist " + t));
        }
        Intent intent = new Intent(WAApplication.instance, TabMusicRecentlyMgtActivity.class);
        // The screen gets its rows from the recently_list extra rather than from the DAO, so the
        // history is loaded and put into the intent before the activity is built.
        intent.putExtra("recently_list", (Serializable) LastPlayedDao.loadAllLastPlayed(WAApplication.instance.database));
        // setup() takes the activity through create, start and resume, so its views exist when the
        // caller looks them up.
        return Robolectric.buildActivity(TabMusicRecentlyMgtActivity.class, intent).setup().get();
    }

    private static List<String> rowTexts(Activity activity, int textId) {
        ListView list = activity.findViewById(R.id.vlist);
        // Idling runs the queued adapter and layout work first; without it the ListView can have
        // no children yet, and the list returned would be empty.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        // Only the children currently laid out are read; here that covers every row, since no test
        // shows more than three songs or two playlists.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void checkRow(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.vlist);
        // Clicks the row's check image rather than the row itself; clicking the same image again
        // clears that row's selection.
        list.getChildAt(row).findViewById(R.id.item_checkedImg).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown since the last ShadowToast.reset(), and the
        // dialog test compares that null with the expectation for a name that shows no message.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.vtitle)).getText().toString();
    }

    private static List<String> recentTitles() {
        List<String> titles = new ArrayList<>();
        // Reads the history straight from the DAO, so assertions check the stored rows and not
        // only the list on screen.
        for (AlbumInfo a : LastPlayedDao.loadAllLastPlayed(WAApplication.instance.database)) {
            titles.add(a.title);
        }
        return titles;
    }

    @Test
    public void recentlyPlayedSongsAreSelectedAndRemovedFromScreenAndHistory() {
        Activity activity = openRecentlyPlayed("Morning", "Noon", "Night");
        assertEquals(List.of("Morning", "Noon", "Night"), rowTexts(activity, R.id.vsongname));
        assertEquals(List.of("Artist Morning", "Artist Noon", "Artist Night"), rowTexts(activity, R.id.vsinger));
        assertEquals(View.GONE, activity.findViewById(R.id.vempty_lable).getVisibility());
        assertFalse(activity.findViewById(R.id.vbtnremove).isEnabled());

        // A row can be selected either through its check image or by an item click: row 1 by image
        // gives 1 selected, row 2 by item click gives 2, and row 2's image then toggles it back to
        // 1.
        checkRow(activity, 1);
        assertEquals("1 song selected", text(activity, R.id.vselect_title));
        assertTrue(activity.findViewById(R.id.vbtnremove).isEnabled());
        ListView list = activity.findViewById(R.id.vlist);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("2 songs selected", text(activity, R.id.vselect_title));
        checkRow(activity, 2);
        assertEquals("1 song selected", text(activity, R.id.vselect_title));

        // Remove deletes only Noon, from both the list and the stored history, and leaves the
        // button disabled because nothing is selected any more.
        activity.findViewById(R.id.vbtnremove).performClick();
        assertEquals(List.of("Morning", "Night"), rowTexts(activity, R.id.vsongname));
        assertEquals(List.of("Morning", "Night"), recentTitles());
        assertFalse(activity.findViewById(R.id.vbtnremove).isEnabled());

        // "select all" then remove empties the screen and the history
        activity.findViewById(R.id.vselect_mgt).performClick();
        assertEquals("2 songs selected", text(activity, R.id.vselect_title));
        assertEquals("Deselect All", text(activity, R.id.vselect_mgt));
        activity.findViewById(R.id.vbtnremove).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vempty_lable).getVisibility());
        assertTrue(recentTitles().isEmpty());

        activity.findViewById(R.id.vselect_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectedSongsAreAddedToTheChosenPlaylistOnce() {
        // The folder exists before the playlist screen opens, so that screen lists it after the
        // Favorites row, which is never stored in the folder table.
        new MusicFolderDao().addFolder("Road Trip");
        Activity recently = openRecentlyPlayed("Morning", "Noon");
        checkRow(recently, 0);
        recently.findViewById(R.id.vbtnadded).performClick();
        // Add starts TabAdd2PlayListMgtActivity; its intent is taken from the shadow and reused
        // for every playlist screen below.
        Intent next = shadowOf(recently).getNextStartedActivity();
        assertEquals(TabAdd2PlayListMgtActivity.class.getName(), next.getComponent().getClassName());
        List<?> handed = (List<?>) next.getSerializableExtra("ADD_TO_PLAYLIST");
        assertEquals(1, handed.size());
        // Each handed item is a ViewState wrapping a song, and only the checked row 0, Morning, is
        // passed on.
        assertEquals("Morning", ((ViewState) handed.get(0)).getViewType().title);

        // The same intent is opened twice and row 1, Road Trip, is tapped each time: the first tap
        // adds the song, the second finds it already present, and both taps close the screen.
        for (String expectedToast : new String[]{"Added to playlist", "This song is already in the playlist."}) {
            Activity playlists = Robolectric.buildActivity(TabAdd2PlayListMgtActivity.class, next).setup().get();
            assertEquals(List.of("Favorites", "Road Trip"), rowTexts(playlists, R.id.vname));
            ListView list = playlists.findViewById(R.id.vlist);
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertEquals(expectedToast, latestToast());
            assertTrue(playlists.isFinishing());
        }
        // The second tap stored nothing, so the folder still holds exactly one song.
        List<AlbumInfo> inFolder = new AlbumDao().getSongsByFolder("Road Trip");
        assertEquals(1, inFolder.size());
        assertEquals("Morning", inFolder.get(0).title);

        // the favourites row goes to the favourites folder
        Activity playlists = Robolectric.buildActivity(TabAdd2PlayListMgtActivity.class, next).setup().get();
        ListView list = playlists.findViewById(R.id.vlist);
        // Row 0 is Favorites, and tapping it marks the song as a favourite instead of adding it to
        // a named folder.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(new AlbumDao().isFavorite(inFolder.get(0)));
        // A fresh screen shows each row's song count in vContent: one favourite and one song in
        // Road Trip.
        assertEquals(List.of("1", "1"), rowTexts(
                Robolectric.buildActivity(TabAdd2PlayListMgtActivity.class, next).setup().get(), R.id.vContent));
    }

    @Test
    public void aNewPlaylistIsCreatedWithTheNameDialog() {
        Intent intent = new Intent(WAApplication.instance, TabAdd2PlayListMgtActivity.class);
        // An empty song list is passed, because only playlist creation is tested here.
        intent.putExtra("ADD_TO_PLAYLIST", new ArrayList<ViewState>());
        Activity activity = Robolectric.buildActivity(TabAdd2PlayListMgtActivity.class, intent).setup().get();
        assertEquals(List.of("Favorites"), rowTexts(activity, R.id.vname));

        // Each pair holds a name to type and the toast expected after confirm, or null for no
        // toast: a blank name and a name with non-ASCII letters are refused, the first Party Mix
        // is created, and the second is refused as a duplicate.
        String[][] attempts = {
                {"   ", "Please enter a valid name (1 to 29 letters or numbers)."},
                {"Caf\u00e9 \u03a9", "Please enter a valid name (1 to 29 letters or numbers)."},
                {"Party Mix", null},
                {"Party Mix", "This playlist already exists."},
        };
        for (String[] attempt : attempts) {
            // Resetting toasts every round keeps the previous attempt's message from being read as
            // this attempt's.
            ShadowToast.reset();
            activity.findViewById(R.id.vedit).performClick();
            // Each click on vedit opens a new dialog, so the latest dialog is the one this round
            // just opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            assertEquals("New Playlist", ((TextView) dialog.findViewById(R.id.vtitle)).getText().toString());
            ((TextView) dialog.findViewById(R.id.valias)).setText(attempt[0]);
            dialog.findViewById(R.id.vconfirm).performClick();
            assertEquals(attempt[1], latestToast());
            // an invalid name keeps the dialog open for a correction
            assertEquals(attempt[1] != null && attempt[1].startsWith("Please"), dialog.isShowing());
            // Closes a dialog that a refused name left open, before the next round opens another.
            dialog.dismiss();
        }
        // Only the accepted name reached the folder table, once, and the list now shows it after
        // Favorites.
        assertTrue(new MusicFolderDao().hasFolder("Party Mix"));
        assertEquals(List.of("Favorites", "Party Mix"), rowTexts(activity, R.id.vname));
        assertEquals(List.of("Party Mix"), new MusicFolderDao().getFolderNames());
    }
}
