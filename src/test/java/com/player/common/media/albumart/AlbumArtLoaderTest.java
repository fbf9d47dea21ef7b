package com.player.common.media.albumart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import com.data.model.AlbumInfo;
import com.galsaza.app.AppHost;
import com.galsaza.app.MediaStoreStandIn;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.NetworkAddresses;
import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import localserver.http.settings.ServerSettings;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Album art of a phone track: the cover the media store holds for the track's album;
 * without one, the cover URL is pointed at this phone's music server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtLoaderTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        host.stop();
    }

    private static AlbumInfo track(String title, long duration, String sourceType) {
        AlbumInfo a = new AlbumInfo();
        a.title = title;
        a.artist = "Artist";
        a.duration = duration;
        a.sourceType = sourceType;
        a.albumArtUri = "http://192.168.1.20:8080/art/" + title + ".jpg";
        return a;
    }

    @Test
    public void aPhoneTrackGetsItsAlbumCoverFromTheMediaStore() throws Exception {
        File cover = new File(WAApplication.instance.getCacheDir(), "cover.png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", cover);
        MediaStoreStandIn store = MediaStoreStandIn.install();
        store.addTrack(5, "Harbour", "Artist", 240000, 3, cover.getAbsolutePath());

        Bitmap bitmap = AlbumArtLoader.loadBitmap(track("Harbour", 240000, "local"));
        assertEquals(60, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        // the media store matches title and duration; no match: the cover comes from this phone's server
        AlbumInfo other = track("Harbour", 1000, "local");
        AlbumArtLoader.loadBitmap(other);
        assertEquals("http://" + NetworkAddresses.getIpAddress(WAApplication.instance) + ":" + ServerSettings.port
                + "/art/Harbour.jpg", other.albumArtUri);
        // only the phone's own tracks
        assertNull(AlbumArtLoader.loadBitmap(track("Harbour", 240000, "TuneIn")));
    }
}
