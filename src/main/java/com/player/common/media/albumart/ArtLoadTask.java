/*
 * Resolves the cover for one request on an AlbumArtLoader pool thread at background priority. It
 * first tries a local bitmap through loadBitmap; failing that, it takes a URL from the track or
 * from findArtUrl, caches it and reports it.
 */
package com.player.common.media.albumart;

import android.graphics.Bitmap;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.URLUtil;

public class ArtLoadTask implements Runnable {
    private ArtCallback callback;
    private ArtRequest request;

    /**
     * @param delay ignored
     */
    public ArtLoadTask( long delay, ArtRequest _request, ArtCallback callback) {
        this.request = _request;
        this.callback = callback;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        com.data.model.AlbumInfo track = null;
        if(request!=null)
            track = this.request.track;

        // loadBitmap accepts a null track and returns null for it.
        Bitmap bitmap = AlbumArtLoader.loadBitmap(track);

        if (bitmap != null && callback != null) {
            callback.onBitmapLoaded(bitmap, track);
            return;
        }

        String url = null;

        if(track!=null)
        {
            url =track.albumArtUri;

            if (url != null && URLUtil.isValidUrl(url)) {

            }
            else{
                url = AlbumArtLoader.findArtUrl(track);
            }


            // A URL that was not found becomes empty, so the cache records the miss and later
            // findArtUrl calls return it at once. A null track keeps url null, which cacheUrl
            // ignores.
            if(url==null) { url = ""; }
        }

        // Save in cache
        AlbumArtLoader.cacheUrl(track, url);

        // The callback fires only for a non-empty URL, so a request that fails completely reports
        // nothing.
        if (callback != null) {
            if(TextUtils.isEmpty(url)){

            }
            else {
                callback.onUrlLoaded(url, track);
            }

        }
    }
}
