/*
 * Holds the SQL create statements for the configuration database as public static strings, which
 * ConfigDatabaseHelper runs when the database is created and when it rebuilds tables. Each
 * statement uses create table if not exists, so running it against an existing table leaves that
 * table's columns exactly as they were. Adding a column to an existing table therefore takes a
 * drop and recreate in the helper's upgrade path, as is done for tb_last_played.
 */
package com.data.db;

public class DatabaseTables {

    public static String createAliasDevice = "create table if not exists tb_alias_device(" +
            "id int " + " auto_increment primary key, " + "devname text, " + "devuuid  text, " + "devssid  text" + " );";

    /**
     * isKept and isPlaying are int columns; soundName and soundUrl hold a track's name and play
     * URI, and deviceName is kept as free text.
     */
    public static String createNetRadio = "create table if not exists tb_net_radio("
            + "id int auto_increment primary key,"
            + "isKept int,"
            + "isPlaying int ,"
            + "soundName text,"// music track name
            + "soundUrl text,"// music play uri
            + "invalid text," +
            "deviceName text"
            + " )";


    public static String createMusicCollection = "create table if not exists tb_music_collection("
            + "id int " + " auto_increment primay key," + "playuri text"
            + ");";


    /**
     * Holds only a folder_name text value besides the id.
     */
    public static String createMusicFolder = "create table if not exists tb_music_folder("
            + "id int auto_increment primary key ,"
            + "folder_name text "
            + ")";

    public static String createAlbumInfo = "create table if not exists tb_album_info("
            + "id int auto_increment primary key," + "playuri text,"
            + "title  text," + "album  text," + "creator text,"
            + "artist text," + "albumarturi text," + "duration long ,"
            + "folder_name text ,"
            + "source_type  text ,"
            + "song_id long"
            + ")";
    /**
     * Mirrors the tb_album_info columns but adds m_id and first_played_time and has no song_id.
     * SQLite gives a column declared long numeric affinity, so the integers written to duration
     * and first_played_time stay integers.
     */
    public static String createLastPlayed = "create table if not exists tb_last_played("
            + "id int auto_increment primary key," + "playuri text,"
            + "m_id text,"
            + "title  text," + "album  text," + "creator text,"
            + "artist text," + "albumarturi text," + "duration long ,"
            + "folder_name text ,"
            + "source_type  text ,"
            + "first_played_time long"
            + ")";
    /**
     * search_key and search_type are text, and search_date is declared long, which SQLite gives
     * numeric affinity.
     */
    public static String createSearchHistory = "create table if not exists tb_search_history("
            + "id int auto_increment primary key,"
            + "search_key text,"
            + "search_date long,"
            + "search_type text"
            + ")";


    /**
     * Keeps one blob of content per search URL, together with an etag text value.
     */
    public static String createTidalEtag = "create table if not exists tb_tidal_etag(" +
            "id int auto_increment primary key," + "searchurl text," + "etag text," + "content blob" +
            ")";

    public static String qobuzTableName = "tb_qobuz_body";

    static {
        // built but never stored or executed
        String createQobuzBody = "create table if not exists " + qobuzTableName
                + "(id int auto_increment primary key,searchurl text,content blob)";
    }

    /**
     * Pairs each hanzi with its pinyin; PinyinQuery reads it back in pages.
     */
    public static String createPinyin = "create table if not exists tb_pinyin(" +
            "id int auto_increment primary key," + "hanzi text," + "pinyin text" +
            ")";

    /**
     * Keeps only a notifydate text value besides the id.
     */
    public static String createSoftUpgrade = "create table if not exists tb_softupgrade(" +
            "id int auto_increment primary key," + "notifydate text" +
            ")";

    /**
     * Keeps only a spotifyhelpshow text value besides the id.
     */
    public static String createAppSetting = "create table if not exists tb_appsetting(" +
            "id int auto_increment primary key," + "spotifyhelpshow text" +
            ")";
}
