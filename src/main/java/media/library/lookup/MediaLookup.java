package media.library.lookup;

import android.database.Cursor;
import android.provider.MediaStore;

import com.data.model.AlbumInfo;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Looks up tracks of the phone's media store.
 */
public class MediaLookup {

    /**
     * Returns the audio tracks whose media-store ids are in ids, as AlbumInfo with mediaId, title,
     * album, artist, duration and albumId filled; ids that match nothing are left out.
     */
    public static Collection<AlbumInfo> findByIds(Set<String> ids) {
        List<AlbumInfo> result = new ArrayList<AlbumInfo>();
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " in (");
        for (int i = 0; i < ids.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        String[] columns = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID};
        Cursor cursor = WAApplication.instance.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where.toString(),
                ids.toArray(new String[0]), null);
        if (cursor == null) {
            return result;
        }
        while (cursor.moveToNext()) {
            AlbumInfo info = new AlbumInfo();
            info.mediaId = cursor.getString(0);
            info.title = cursor.getString(1);
            info.album = cursor.getString(2);
            info.artist = cursor.getString(3);
            info.duration = cursor.getLong(4);
            info.albumId = cursor.getLong(5);
            result.add(info);
        }
        cursor.close();
        return result;
    }
}
