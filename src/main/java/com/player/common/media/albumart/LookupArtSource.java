/*
 * The second URL source for queryUrl. lookupUrl returns null for a null track; otherwise it passes
 * the track and a built query to lookupUrlFor and returns that null answer.
 */
package com.player.common.media.albumart;

public class LookupArtSource {
    public String lookupUrl(com.data.model.AlbumInfo track) {
        return (null !=track) ? lookupUrlFor(track, buildLookupQuery(track)) : null;
    }

    private static String lookupUrlFor(com.data.model.AlbumInfo track, String query) {
        return null;
    }

    private static String buildLookupQuery(com.data.model.AlbumInfo track) {
        return null;
    }

}
