/*
 * Gathers favorite ids and last-played track ids into a TreeSet, which sorts them and drops
 * duplicates, then looks them up with MediaLookup.findByIds. Returns null when both sources are
 * empty.
 */
package com.app.data;

import com.data.model.AlbumInfo;
import media.library.lookup.MediaLookup;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PlayHistoryLoader {

    public static Collection<AlbumInfo> getPlayHistory(){
        List<String> other;
        Set<String> all = new TreeSet<>();
        AlbumDao albumDao = new AlbumDao();
        other = albumDao.getFavoriteIds();
        if (other != null && other.size() > 0) {
            all.addAll(other);
        }
        LastPlayedDao lastPlayedDao = new LastPlayedDao();
        // Up to the 100 newest last-played ids, as returned by getRecentUris.
        other = lastPlayedDao.getLastPlayedUris();
        if (other != null && other.size() > 0) {
            all.addAll(other);
        }
        if (all.size() == 0) {
            return null;
        }
        return MediaLookup.findByIds(all);
    }
}
