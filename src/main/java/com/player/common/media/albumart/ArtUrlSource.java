/*
 * The source queryUrl asks first; fetchUrl returns null, so queryUrl then turns to
 * LookupArtSource.
 */
package com.player.common.media.albumart;

public class ArtUrlSource {
    public String fetchUrl(com.data.model.AlbumInfo track) {

        return null;
    }
}
