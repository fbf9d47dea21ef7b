/*
 * Stands in for the phone's media store (the "media" content provider) under Robolectric, which
 * has none: audio tracks and album rows held in an in-memory SQLite database, answering the
 * queries the app makes on content://media/external/audio/media and .../audio/albums/<id>.
 */
package com.galsaza.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers a fresh, empty media store with the app's content resolver. */
    public static MediaStoreStandIn install() {
        return Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio (_id integer primary key, title text, album text, artist text,"
                + " duration integer, album_id integer, title_key text)");
        db.execSQL("create table albums (_id integer primary key, album_art text)");
        return true;
    }

    /** A track on the phone; albumArt is the path of its album's cover file, or null. */
    public void addTrack(long id, String title, String artist, long durationMs, long albumId, String albumArt) {
        db.execSQL("insert into audio values (?,?,?,?,?,?,?)",
                new Object[]{id, title, "Album " + albumId, artist, durationMs, albumId, title.toLowerCase()});
        db.execSQL("insert or replace into albums values (?,?)", new Object[]{albumId, albumArt});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPath().startsWith("/external/audio/albums/")) {
            return db.query("albums", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        return db.query("audio", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
