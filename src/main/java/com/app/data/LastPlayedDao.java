/*
 * Keeps a play-history table, tb_last_played, in the application's SQLite database, keyed by m_id,
 * which is the part of playUri from its last '/' onward. Saving either inserts a new row or moves
 * an existing row's timestamp forward, then refreshes MenuModel. The readers return the oldest
 * entry, a capped row count, or track ids cut out of play URIs. The two static methods read and
 * write whole rows on a given database, so a list read by one can be written back by the other.
 */
package com.app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.model.AlbumInfo;
import com.core.model.menu.MenuModel;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ConfigStore;
import com.galsaza.utils.NetworkAddresses;
import com.wiimu.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class LastPlayedDao {

    /**
     * Taken from WAApplication.instance when the DAO is constructed, so the application and its
     * database must exist before any LastPlayedDao is created.
     */
    SQLiteDatabase db = WAApplication.instance.database;

    public synchronized void saveLastPlayed(AlbumInfo data) {
        long now = System.currentTimeMillis();
        if (!isLastPlayed(data)) {
            AppLogger.log("playUri = " + data.playUri);
            // New rows store an empty folder_name and the current time as first_played_time.
            db.execSQL("insert into tb_last_played" +
                            "(playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?) ",
                    new Object[]{data.playUri, data.playUri.substring(data.playUri.lastIndexOf("/")), data.title, data.album, data.creator, data.artist, data.albumArtUri, data.duration, "", data.sourceType, now});
        } else {
            touchLastPlayed(data);
        }
        MenuModel.getInstance().refresh();
    }

    public boolean isLastPlayed(AlbumInfo data) {
        Cursor cursor = db.rawQuery("select id from tb_last_played where m_id=?", new String[]{data.playUri.substring(data.playUri.lastIndexOf("/"))});
        boolean result = cursor.getCount() != 0;
        cursor.close();
        return result;
    }

    public void removeLastPlayed(AlbumInfo data) {
        db.execSQL("delete from tb_last_played where m_id=?", new Object[]{data.playUri.substring(data.playUri.lastIndexOf("/"))});
    }

    /**
     * Sets first_played_time to now, so after a replay the column holds the latest play time
     * rather than the first.
     */
    public void touchLastPlayed(AlbumInfo data) {
        long now = System.currentTimeMillis();
        db.execSQL("update tb_last_played set first_played_time=? where m_id=?", new Object[]{now, data.playUri.substring(data.playUri.lastIndexOf("/"))});
    }

    /**
     * Returns the row with the smallest first_played_time. If the table is empty, the loop never
     * runs and a blank AlbumInfo is returned, not null.
     */
    public AlbumInfo getEarliestLastPlayed() {
        AlbumInfo data = new AlbumInfo();
        String ip = NetworkAddresses.getIpAddress(WAApplication.instance);
        Cursor cursor = db.rawQuery("select playuri, title, album, creator, artist, albumarturi, duration, source_type " +
                " from tb_last_played " +
                " order by first_played_time asc limit 1", null);
        while (cursor.moveToNext()) {
            data.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            data.creator = cursor.getString(cursor.getColumnIndex("creator"));
            data.artist = cursor.getString(cursor.getColumnIndex("artist"));
            data.albumArtUri = cursor.getString(cursor.getColumnIndex("albumarturi"));
            data.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            data.album = cursor.getString(cursor.getColumnIndex("album"));
            data.title = cursor.getString(cursor.getColumnIndex("title"));
            data.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
            if (org.teleal.cling.e.b.a.d.b_2.b(data.sourceType)) {
                // When this check accepts the source type, both URIs are rewritten by
                // ConfigStore.rewriteHostUrl against the address from
                // NetworkAddresses.getIpAddress above.
                String uri = ConfigStore.rewriteHostUrl(ip, data.playUri);
                String albumUri = ConfigStore.rewriteHostUrl(ip, data.albumArtUri);
                data.playUri = uri;
                data.albumArtUri = albumUri;
            }
        }

        cursor.close();
        return data;
    }


    public List<String> getLastPlayedUris() {
        return getRecentUris(100);
    }

    public int countLastPlayed() {
        // The limit caps the result at 100 even when the table holds more rows.
        Cursor cursor = db.rawQuery("select id from tb_last_played limit 100", new String[]{});
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    public List<String> getRecentUris(int limit) {
        List<String> uris = new ArrayList<>();
        try {
            // A positive limit returns the newest rows first. Zero or a negative limit drops both
            // the ordering and the limit and returns every matching row.
            String sql = "select  playuri from tb_last_played where source_type=?" + (limit > 0 ? " order by first_played_time desc limit " + limit : "");
            Cursor cursor = db.rawQuery(sql, new String[]{org.teleal.cling.e.b.a.d.a_2.b});
            while (cursor.moveToNext()) {
                String uri = cursor.getString(cursor.getColumnIndex("playuri"));
                int idx = uri.lastIndexOf("audio-item-");
                if (idx > -1) {
                    // 11 is the length of "audio-item-", so ".../audio-item-42" yields "42". URIs
                    // without that marker are skipped.
                    uri = uri.substring(idx + 11);
                    uris.add(uri);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uris;
    }

    public static List<AlbumInfo> loadAllLastPlayed(SQLiteDatabase db) {
        List<AlbumInfo> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("select id,playuri,title,album,creator,artist ,albumarturi ,duration ,source_type,first_played_time" +
                "  from tb_last_played", null);
        while (cursor.moveToNext()) {
            AlbumInfo data = new AlbumInfo();
            data.mediaId = cursor.getString(cursor.getColumnIndex("id"));
            data.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            data.title = cursor.getString(cursor.getColumnIndex("title"));
            data.album = cursor.getString(cursor.getColumnIndex("album"));
            data.creator = cursor.getString(cursor.getColumnIndex("creator"));
            data.artist = cursor.getString(cursor.getColumnIndex("artist"));
            data.albumArtUri = cursor.getString(cursor.getColumnIndex("albumarturi"));
            data.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            data.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
            // id is read into mediaId and first_played_time into publishTime as text;
            // insertAllLastPlayed writes both back to the same columns.
            data.publishTime = cursor.getString(cursor.getColumnIndex("first_played_time"));
            result.add(data);
        }

        cursor.close();
        return result;
    }


    public static synchronized void insertAllLastPlayed(SQLiteDatabase db, List<AlbumInfo> favoriteInfos) {
        // A null or empty list writes nothing. Rows are inserted one by one with their own id and
        // with publishTime as first_played_time, and m_id is derived from playUri as in
        // saveLastPlayed.
        if (favoriteInfos == null || favoriteInfos.size() == 0) return;
        AlbumInfo data;
        for (int i = 0; i < favoriteInfos.size(); i++) {
            data = favoriteInfos.get(i);
            db.execSQL("insert into tb_last_played(id, playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?,?) "
                    , new Object[]{data.mediaId, data.playUri, data.playUri.substring(data.playUri.lastIndexOf("/")), data.title, data.album, data.creator, data.artist, data.albumArtUri, data.duration, "", data.sourceType, data.publishTime});
        }
    }
}
