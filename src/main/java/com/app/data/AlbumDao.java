/*
 * Stores and reads song rows in the tb_album_info table through the SQLite database held by the
 * application, where each row belongs to a named folder. Membership checks and folder counts run a
 * query and look only at how many rows came back. Inserts copy ten AlbumInfo fields plus the
 * folder name into one row, and reads rebuild AlbumInfo objects column by column. On read, songs
 * whose source type passes a check have their play and album-art URLs rewritten against the
 * phone's current IP address. A separate read pulls the trailing id out of each stored play URI.
 */
package com.app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.model.AlbumInfo;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ConfigStore;
import com.galsaza.utils.NetworkAddresses;

import java.util.ArrayList;
import java.util.List;

public class AlbumDao {

    /**
     * Read from the application once, at construction, so a DAO built before the application sets
     * its database keeps whatever value was there at that moment.
     */
    SQLiteDatabase db;

    public AlbumDao() {
        db = WAApplication.instance.database;
    }

    /**
     * A song counts as a favorite only when a row with the same title, creator and artist exists
     * in this one fixed folder.
     */
    public boolean isFavorite(AlbumInfo albumInfo) {
        String folderName = "@Favorite5_@_2_@_0Default";
        return existsInFolder(albumInfo, folderName);
    }

    public boolean existsInFolder(AlbumInfo albumInfo, String folderName) {
        // Play URI and song id are not part of the match, so two recordings with equal title,
        // creator and artist count as the same song.
        Cursor cursor = db.rawQuery("select id from tb_album_info where  title=? and creator=? and artist=?  and folder_name=? ", new String[]{albumInfo.title, albumInfo.creator,
                albumInfo.artist, folderName});
        int counts = cursor.getCount();
        cursor.close();
        // Any positive row count returns true, including duplicates left by repeated inserts.
        return counts != 0;
    }

    public void insertAlbumSong(AlbumInfo albumInfo, String folderName) {
        // No duplicate check happens here, so callers that want one row per song must call
        // existsInFolder first. The values must stay in the same order as the ten listed columns.
        db.execSQL("insert into tb_album_info(playuri ,title, album  ,creator,artist,albumarturi ,duration ,folder_name,source_type, song_id) values(?,?,?,?,?,?,?,?,?,?) ",
                new Object[]{albumInfo.playUri, albumInfo.title, albumInfo.album, albumInfo.creator, albumInfo.artist, albumInfo.albumArtUri, albumInfo.duration,
                        folderName, albumInfo.sourceType, albumInfo.songId});
    }

    public int countByFolder(String folderName) {
        // The cursor is closed before the count is returned, and a count of zero means the folder
        // has no rows.
        Cursor cursor = db.rawQuery("select id from tb_album_info where folder_name=?", new String[]{folderName});
        int d = cursor.getCount();
        cursor.close();
        return d;
    }

    public List<AlbumInfo> getSongsByFolder(String folderName) {
        // The address is looked up once per call rather than once per row, so every rewritten URL
        // in the returned list uses the same address.
        String ipAddress = NetworkAddresses.getIpAddress(WAApplication.instance);
        List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
        Cursor cursor = db.rawQuery("select playuri,title,album,creator,artist ,albumarturi ,duration ,source_type ,song_id  from tb_album_info where folder_name=?", new String[]{folderName});
        while (cursor.moveToNext()) {
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            albumInfo.creator = cursor.getString(cursor.getColumnIndex("creator"));
            albumInfo.artist = cursor.getString(cursor.getColumnIndex("artist"));
            albumInfo.albumArtUri = cursor.getString(cursor.getColumnIndex("albumarturi"));
            albumInfo.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            albumInfo.album = cursor.getString(cursor.getColumnIndex("album"));
            albumInfo.title = cursor.getString(cursor.getColumnIndex("title"));
            albumInfo.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
            albumInfo.songId = cursor.getLong(cursor.getColumnIndex("song_id"));
            // Only rows that pass this sourceType check get both URLs rewritten with the current
            // IP; all other rows keep their stored text.
            if (org.teleal.cling.e.b.a.d.b_2.b(albumInfo.sourceType)) {
                String playUri = albumInfo.playUri;
                String albumArtUri = albumInfo.albumArtUri;
                playUri = ConfigStore.rewriteHostUrl(ipAddress, playUri);
                albumArtUri = ConfigStore.rewriteHostUrl(ipAddress, albumArtUri);
                albumInfo.playUri = playUri;
                albumInfo.albumArtUri = albumArtUri;
            }
            songs.add(albumInfo);
        }
        cursor.close();
        return songs;
    }

    public List<String> getFavoriteIds() {
        List<String> ids = new ArrayList<String>();
        try {
            String sourceType = org.teleal.cling.e.b.a.d.a_2.b;
            Cursor cursor = db.rawQuery("select playuri from tb_album_info where source_type=?", new String[]{sourceType});
            try {
            while (cursor.moveToNext()) {
                String playUri = cursor.getString(cursor.getColumnIndex("playuri"));
                String pattern = "audio-item-";
                // Keeps the text after the last marker. For a URI ending in "audio-item-1234", the
                // index moves past the 11-character marker and "1234" is added. URIs without the
                // marker are skipped.
                int lastIndex = playUri.lastIndexOf(pattern);
                if (lastIndex > -1) {
                    lastIndex += pattern.length();
                    playUri = playUri.substring(lastIndex);
                    ids.add(playUri);
                }
            }
            } finally {
                // The inner finally closes the cursor even if a row throws, for example on a null
                // playuri. The outer catch logs the error, and any ids gathered before it are
                // still returned.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }
}
