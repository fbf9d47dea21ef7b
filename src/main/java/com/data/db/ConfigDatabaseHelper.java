/*
 * Opens and maintains the local SQLite configuration database, SavedConfig.db at schema version
 * 12, through one shared helper. Callers get the writable connection from open(), which builds the
 * helper on first use and hands back that same connection from then on. Android calls onCreate on
 * a fresh install, onUpgrade when the stored version is lower and onDowngrade when it is higher.
 * All table definitions come from DatabaseTables.
 */
package com.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.data.LastPlayedDao;
import com.data.model.AlbumInfo;

import java.util.List;

public class ConfigDatabaseHelper extends SQLiteOpenHelper {

    private ConfigDatabaseHelper(Context context) {
        // Raising the version makes Android run onUpgrade on the next open, while lowering it runs
        // onDowngrade, which wipes every table.
        super(context, "SavedConfig.db", null, 12);
    }

    private static ConfigDatabaseHelper instance = null;

    private static SQLiteDatabase database = null;

    /**
     * The Context is used only on the first call, when the helper is built; every later call
     * returns the connection stored then.
     */
    public static SQLiteDatabase open(Context context) {
        if (instance == null) {
            instance = new ConfigDatabaseHelper(context);
            database = instance.getWritableDatabase();
        }
        prepare(database);
        return database;
    }

    private static void prepare(SQLiteDatabase db) {
    }

    /**
     * Drops the tables that createTables makes plus three that it does not make; each statement
     * uses if exists, so an absent table raises no error.
     */
    private void dropAllTables(final SQLiteDatabase db) {
        db.execSQL("drop table  if exists tb_alias_device");
        db.execSQL("drop table  if exists tb_music_collection");
        db.execSQL("drop table if exists  tb_net_radio");
        db.execSQL("drop table  if exists tb_album_info");
        db.execSQL("drop table  if exists tb_music_folder");
        db.execSQL("drop table if exists tb_search_history");
        db.execSQL("drop table if exists tb_last_played");

        db.execSQL("drop table if exists tb_tidal_etag");
        db.execSQL("drop table if exists tb_softupgrade");
        db.execSQL("drop table if exists tb_pinyin");
        db.execSQL("drop table if exists tb_appsetting");

        db.execSQL("drop table if exists tb_niheartradio");
        db.execSQL("drop table if exists tb_rhapsody");
        db.execSQL("drop table if exists tb_deezer");
    }

    /**
     * The rows are read into memory before the drop because the drop discards them, then written
     * back into the table recreated with the current columns. The drop is required because
     * createLastPlayed uses if not exists and would leave an old table unchanged.
     */
    private void rebuildLastPlayed(final SQLiteDatabase db) {
        List<AlbumInfo> list = LastPlayedDao.loadAllLastPlayed(db);
        db.execSQL("drop table if exists tb_last_played");
        db.execSQL(DatabaseTables.createLastPlayed);
        LastPlayedDao.insertAllLastPlayed(db, list);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade discards all stored data and starts again from empty tables.
        dropAllTables(db);
        createTables(db);
    }

    /**
     * 数据库版本升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database at version 11 opens at 12 with no changes, and only tb_last_played is ever
        // rebuilt here, so other tables keep their old layout.
        if (oldVersion <= 10) {
            rebuildLastPlayed(db);
        }
    }

    /**
     * 创建表
     */
    private void createTables(final SQLiteDatabase db) {
        // create tables
        db.execSQL(DatabaseTables.createAliasDevice);
        db.execSQL(DatabaseTables.createMusicCollection);
        db.execSQL(DatabaseTables.createNetRadio);
        db.execSQL(DatabaseTables.createAlbumInfo);
        db.execSQL(DatabaseTables.createMusicFolder);
        db.execSQL(DatabaseTables.createSearchHistory);
        db.execSQL(DatabaseTables.createLastPlayed);

        db.execSQL(DatabaseTables.createTidalEtag);
        db.execSQL(DatabaseTables.createSoftUpgrade);
        db.execSQL(DatabaseTables.createPinyin);
        db.execSQL(DatabaseTables.createAppSetting);
    }


}
