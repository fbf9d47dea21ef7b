/*
 * Receives ArtLoadTask results on a pool thread: a decoded bitmap, or else a non-empty cover URL.
 */
package com.player.common.media.albumart;

import android.graphics.Bitmap;

public interface ArtCallback {
    void onBitmapLoaded(Bitmap bitmap, com.data.model.AlbumInfo track);

    void onUrlLoaded(String url, com.data.model.AlbumInfo track);
}
