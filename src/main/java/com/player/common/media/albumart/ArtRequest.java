/*
 * Carries the track that ArtLoadTask reads directly through package access.
 */
package com.player.common.media.albumart;

public class ArtRequest {
    com.data.model.AlbumInfo track = null;

    public ArtRequest(com.data.model.AlbumInfo _track)
    {
        track = _track;
    }
}
