/*
 * Finds album cover art for a track in several ways. load and loadArt queue work on a ten-thread
 * pool. loadBitmap decodes a file located through MediaStore (title and duration give an album id,
 * which gives an art path). findArtUrl builds search terms from the artist and from parenthesized
 * parts of the title, then asks ArtUrlSource and then LookupArtSource for a URL. Found URLs go
 * into a static map keyed by title, album and artist; every instance shares it, and the class lock
 * in cacheUrl and getCachedUrl guards it.
 */
package com.player.common.media.albumart;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.player.common.media.MediaSupport;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapDecoder;
import com.galsaza.utils.NetworkAddresses;
import com.galsaza.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import localserver.http.settings.ServerSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumArtLoader {
    /**
     * Maps encodeKey(track) to a cover URL. An empty string stored by ArtLoadTask marks a track
     * already searched with no result, so findArtUrl returns it without searching again. This
     * class touches the map only inside the class-synchronized cacheUrl and getCachedUrl.
     */
    static final HashMap<String, String> cache = new HashMap<>(60);

    static {
        new MediaSupport();
        Uri.parse("content://media/external/audio/albumart");
    }

    ExecutorService executor;
    public AlbumArtLoader() {
        SortedMap<String, ArtLoadTask> syncedLoadTasks = Collections.synchronizedSortedMap(new TreeMap());
        // Ten worker threads, so up to ten loads with their MediaStore and lookup queries run at
        // once. Callbacks therefore arrive on these pool threads, not the UI thread.
        executor = Executors.newFixedThreadPool(1 * 10);
    }

    /**
     * The context is not used; the pool comes from the no-argument constructor.
     */
    public AlbumArtLoader(Context context) {
        this();
    }

    /**
     * Receives the result of load, on an executor thread.
     */
    public interface LoadCallback {
        void onLoaded(ImageView imageView, Bitmap bitmap);

        void onFillDefault(ImageView imageView, int defImage);
    }

    /**
     * Loads the cover of album on the executor: its albumArtUri when that is a valid URL, else a
     * URL found by findArtUrl, fetched through the image loader. A bitmap goes to onLoaded;
     * without one, onFillDefault gets defImage.
     */
    public void load(final com.data.model.AlbumInfo album, final ImageView imageView, final int defImage, final LoadCallback callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    String url = album.albumArtUri;
                    // A null or malformed stored URI falls back to a search, whose result
                    // findArtUrl may already hold in the cache.
                    if (url == null || !URLUtil.isValidUrl(url)) {
                        url = findArtUrl(album);
                    }
                    if (!TextUtils.isEmpty(url)) {
                        bitmap = ImageLoader.getInstance().loadImageSync(url);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    callback.onLoaded(imageView, bitmap);
                } else {
                    callback.onFillDefault(imageView, defImage);
                }
            }
        });
    }

    /**
     * Stops the executor; loads already queued still run.
     */
    public void stop() {
        executor.shutdown();
    }
    /**
     * Null URLs are skipped, but empty ones are stored. When the map holds more than 1000 entries,
     * it is emptied completely before the put. For example, a put arriving at 1001 entries clears
     * them all and leaves one. albumInfo must be non-null whenever url is.
     */
    public static synchronized void cacheUrl(com.data.model.AlbumInfo albumInfo, String url) {

        if(url!=null)
        {
            if(cache.size()>1000)
            {
                cache.clear();
            }
            String key = encodeKey(albumInfo);
            cache.put(key, url);
        }

    }

    /**
     * Returns a decoded cover or null, and needs a non-empty title. MediaStore is asked for the
     * album id of an audio row with the same title and duration, then for that album's art path.
     * Any exception there leaves path null.
     */
    public static Bitmap loadBitmap(com.data.model.AlbumInfo album) {
        if(album==null) return  null;
        if (TextUtils.isEmpty(album.title)) return null;
        int albumId = 0;
        String path = null;
        try
        {
        albumId = queryAlbumId(album);
        path = queryAlbumArt(albumId);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        // With no local path, only tracks of this source type that have an albumArtUri go on. Each
        // IPv4 host:port in the URI is replaced by this device's IP and the local server port. The
        // rewritten URI is stored back on the album and decoded as a path.
        if(path==null)
        {
            if(album.sourceType!=null&&album.sourceType.equals(org.teleal.cling.e.b.a.d.a_2.b) && !StringUtils.isEmpty(album.albumArtUri)) {
                path = album.albumArtUri.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d+",  NetworkAddresses.getIpAddress(WAApplication.instance) + ":" + ServerSettings.port);
                album.albumArtUri = path;
            }
            else {
                return null;
            }
        }
        // Decoding happens only for that same source type with a non-empty albumArtUri. Any other
        // track returns null here, even when MediaStore gave a path.
        if((album.sourceType!=null&&album.sourceType.equals(org.teleal.cling.e.b.a.d.a_2.b)) && !StringUtils.isEmpty(album.albumArtUri))
        {
            try {
                // An OutOfMemoryError from a large image is caught and turned into null instead of
                // ending the pool thread.
                try {
                    return BitmapDecoder.decodeSampledBitmap(path);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                }
            }
            catch (Throwable e) {
                // any other decoding failure falls through to null
            }
        }

        return null;


    }

    /**
     * Returns albumArtUri unless it is empty or one of the two unknown markers. Otherwise it
     * returns creator and title joined by an underscore; for example, a null creator and title
     * Song give _Song. That fallback always contains the underscore, so null comes only from a
     * null album or when title, artist and album are all empty.
     */
    public static String buildKey(com.data.model.AlbumInfo album) {
        if(album==null) return  null;
        if (TextUtils.isEmpty(album.title) && TextUtils.isEmpty(album.artist) && TextUtils.isEmpty(album.album)) {
            return null;
        }

        String key = album.albumArtUri;
        if (key != null &&
                (key.length() > 0)&&(!key.equals("un_known"))&&(!key.equals("unknown"))) {
            return key;
        } else {
            key = ((album.creator == null ? "" : album.creator) + "_" +
                    (album.title == null ? "" : album.title));

            if (key != null && key.length() > 0) {
                return key;
            }
        }

        return null;
    }


    /**
     * Returns the cached URL if one exists. Otherwise it tries each search term as the artist in
     * queryUrl, in order (the cleaned artist, its split pieces, then the parenthesized parts of
     * the title), and stops at the first non-null answer. Title and artist must be non-null. A
     * null or empty result is returned without caching; a found URL is cached.
     */
    public static String findArtUrl(com.data.model.AlbumInfo track) {

        String cached = getCachedUrl(track);
        if (cached != null)
            return cached;

        String stripped = track.title;

        // Extract stuff inside braces etc.


        List<String> filters = AlbumArtLoader.buildSearchTerms(track.artist);
        filters.addAll(AlbumArtLoader.extractParenthesized(stripped));

        if (filters.size() <= 0) return "";

        String artUrl = null;
        for (String s : filters) {
            if (TextUtils.isEmpty(s)) continue;
            artUrl = queryUrl(track, s);
            if (artUrl != null) break;
        }

        if (TextUtils.isEmpty(artUrl))
            return artUrl;

        cacheUrl(track, artUrl);
        return artUrl;
    }

    /**
     * Null when the key was never stored or was dropped by a clear in cacheUrl; an empty string
     * means a recorded miss.
     */
    public synchronized static String getCachedUrl(com.data.model.AlbumInfo track) {
        String key = encodeKey(track);
        return cache.get(key);

    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Queues an ArtLoadTask, which reports through callback on a pool thread.
     */
    public void loadArt(ArtRequest request, ArtCallback callback) {
        getExecutor().execute(new ArtLoadTask(0, request, callback));
    }

    /**
     * Concatenates title, album and artist, treating null as empty, and Base64-encodes the bytes
     * in the platform charset. The track itself must be non-null.
     */
    private static String encodeKey(com.data.model.AlbumInfo track) {
        String key = "";
        if (track.title == null) {
            key += "";
        } else {
            key += track.title;
        }

        if (track.album == null) {
            key += "";
        } else {
            key += track.album;
        }

        if (track.artist == null) {
            key += "";
        } else {
            key += track.artist;
        }
        key = Base64.encodeToString(key.getBytes(), Base64.DEFAULT);
        return key;
    }


    /**
     * Collects the trimmed, non-empty text between parentheses, after full-width parentheses are
     * turned into ASCII ones. The group is greedy, so one match runs from the first ( to the last
     * ). For example, Song (Live) gives Live, while a (b) (c) gives b) (c.
     */
    private static List<String> extractParenthesized(String str) {
        List<String> results = new ArrayList<String>();

        final String regex = "\\((.*)\\)";
        str = str.replace("（", "(");
        str = str.replace("）", ")");
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            String inner =  matcher.group(1);
            inner = inner.trim();
            if(inner.length()>0)
            {
                results.add(inner);
            }
        }
        return results;
    }

    /**
     * Works on a copy, so the caller's track keeps its own artist. The first source's answer is
     * kept only if it is a valid URL. Otherwise the lookup source's answer is returned as it is,
     * possibly null.
     */
    private static String queryUrl(com.data.model.AlbumInfo track, String artist) {
        com.data.model.AlbumInfo track2 = new com.data.model.AlbumInfo();
        track2.copyFrom(track);
        track2.artist = artist;
        String url = new ArtUrlSource().fetchUrl(track2);

        if( url==null || !URLUtil.isValidUrl(url))
        {
            url = new LookupArtSource().lookupUrl(track2);
        }
        return url;
    }


    /**
     * Returns 0 when the cursor is null or empty; otherwise it returns the ALBUM_ID of the first
     * row in title-key order. The duration is matched as its decimal string. A non-numeric id
     * throws, and loadBitmap catches it.
     */
    private static int queryAlbumId(com.data.model.AlbumInfo album) {
        int albumId = 0;

        String[] cursorCols = new String[]{ MediaStore.Audio.Media.ALBUM_ID };

        String[] params = new String[2];
        params[0] = album.title;
        params[1] = ""+album.duration;
        ContentResolver resolver = WAApplication.instance.getApplicationContext().getContentResolver();
        String where =
                MediaStore.Audio.Media.TITLE + "=? and " +
                        MediaStore.Audio.Media.DURATION + "=?";

        Cursor cursor =
                resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        cursorCols, where,
                        params,
                        MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {
            int length = cursor.getCount();
            if (length > 0) {
                if (cursor.getColumnCount() > 0) {
                    cursor.moveToFirst();
                    albumId = Integer.parseInt(cursor.getString(0));
                }
            }
            cursor.close();
        }
        return albumId;
    }

    /**
     * Cleans the artist by turning full-width parentheses into ASCII, removing parenthesized, 【】
     * and square-bracket parts (each greedy), and trimming. It then lists the cleaned string,
     * followed by its pieces split on each separator in turn. Pieces are trimmed but may repeat,
     * or be empty after trimming. For example, A;B C (live) gives A;B C, A, B C, A;B, C. The
     * artist must be non-null.
     */
    private static List<String> buildSearchTerms(String artist) {
        artist = artist.replaceAll("（", "(");
        artist = artist.replaceAll("）", ")");
        artist = artist.replaceAll("\\(.*\\)", "");
        artist = artist.replaceAll("【.*】", "");
        artist = artist.replaceAll("\\[.*\\]", "");
        artist = artist.trim();

        String split1 = ";";
        String split2 = "、";
        String split3 = " ";
        String split4 = "\\";
        String split5 = "&";
        String split6 = "＆";
        String split7 = "-";

        List<String> fullTerms = new ArrayList<>();
        fullTerms.add(artist);

        try {
            if (artist.contains(split1)) {

                String[] terms_ = artist.split(split1);
                for (String t : terms_) {
                    if(t.length()>0){
                        fullTerms.add(t.trim());
                    }

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            if (artist.contains(split2)) {

                String[] terms_ = artist.split(split2);
                for (String t : terms_) {
                    if(t.length()>0){
                        fullTerms.add(t.trim());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            if (artist.contains(split3)) {

                String[] terms_ = artist.split(split3);
                for (String t : terms_) {
                    if(t.length()>0){
                        fullTerms.add(t.trim());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            if (artist.contains(split4)) {

                // the backslash is a regex metacharacter, so it is quoted
                String[] terms_ = artist.split(Pattern.quote(split4));
                for (String t : terms_) {
                    if(t.length()>0){
                        fullTerms.add(t.trim());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            if (artist.contains(split5)) {

                String[] terms_ = artist.split(split5);
                for (String t : terms_) {
                    if(t.length()>0){
                        fullTerms.add(t.trim());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            if (artist.contains(split6)) {

                String[] terms_ = artist.split(split6);
                for (String t : terms_) {
                    if(t.length()>0){
                        fullTerms.add(t.trim());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            if (artist.contains(split7)) {

                String[] terms_ = artist.split(split7);
                for (String t : terms_) {
                    if(t.length()>0){
                        fullTerms.add(t.trim());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return fullTerms;
    }


    /**
     * Reads the ALBUM_ART column of the album row with this id, and returns null when the cursor
     * is null or empty. moveToNext from the starting position lands on the first row.
     */
    private static String queryAlbumArt(int albumId) {
        String[] cursorCols = new String[]{ MediaStore.Audio.Albums.ALBUM_ART };

        ContentResolver resolver = WAApplication.instance.getApplicationContext().getContentResolver();
        Uri uri = Uri.parse("content://media/external/audio/albums/" + Integer.toString(albumId));
        Cursor cursor =
                resolver.query(uri, cursorCols, null, null, null);
        String path = null;
        if (cursor != null) {
            int length = cursor.getCount();
            if (length > 0) {
                if (cursor.getColumnCount() > 0) {
                    cursor.moveToNext();
                    path = cursor.getString(0);
                }
            }
            cursor.close();
        }
        return path;
    }

}
