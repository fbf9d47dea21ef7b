/*
 * Checks four helpers against fixed inputs, with the app started by AppHost before each case and
 * stopped after it. ByteCodec turns speaker hex text into a string and packs ints little-endian.
 * WifiUtils judges the BSSID set through Robolectric's WifiManager shadow. ClockView is drawn with
 * native graphics into a bitmap whose pixels are probed.
 */
package com.galsaza.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The small utilities the screens use: speaker text in hex (ByteCodec), the MCU frame
 * integers, the speaker's own access point (WifiUtils) and the clock face of the update settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallUtilitiesTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        // Idling the main looper runs whatever the app start posted there before a case begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void hexTextFromTheSpeakerIsDecodedAsUtf8OrElseGbk() throws Exception {
        assertEquals("Hello", ByteCodec.decodeHexString("48656C6C6F"));
        assertEquals("\u4f60\u597d", ByteCodec.decodeHexString(ByteCodec.bytesToHex("\u4f60\u597d".getBytes("UTF-8"))));
        // The same two characters as GBK bytes do not form valid UTF-8, so the decoder is expected
        // to fall back to GBK.
        assertEquals("\u4f60\u597d", ByteCodec.decodeHexString(ByteCodec.bytesToHex("\u4f60\u597d".getBytes("GBK"))));
        // not hex: the text as it is
        assertEquals("Home-Net", ByteCodec.decodeHexString("Home-Net"));
        // null gives an empty string rather than an exception.
        assertEquals("", ByteCodec.decodeHexString(null));

        byte[] frame = new byte[8];
        // Little-endian: 0x20189618 is written low byte first as 18 96 18 20, and -2 as fe ff ff
        // ff, giving the hex checked below.
        ByteCodec.writeIntLE(frame, 0, 0x20189618);
        ByteCodec.writeIntLE(frame, 4, -2);
        assertEquals("18961820feffffff", ByteCodec.bytesToHex(frame));
        assertEquals(0x20189618, ByteCodec.readIntLE(frame, 0));
        assertEquals(-2, ByteCodec.readIntLE(frame, 4));
    }

    @Test
    public void theSpeakersAccessPointIsKnownByItsBssid() {
        WifiManager wifi = (WifiManager) WAApplication.instance.getSystemService("wifi");
        // Each case pairs a BSSID with the expected answer. The second writes its first octet as a
        // single 0.
        String[][] cases = {{"00:22:6c:12:34:56", "true"}, {"0:25:92:12:34:56", "true"}, {"00:11:22:33:44:55", "false"}};
        for (String[] c : cases) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setBSSID(c[0]);
            shadowOf(wifi).setConnectionInfo(info);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), WifiUtils.isDeviceAccessPoint());
        }
        assertEquals("Home", WifiUtils.stripQuotes("\"Home\""));
    }

    @Test
    public void theClockFaceHasTwelveHourMarks() {
        View clock = new ClockView(Robolectric.buildActivity(android.app.Activity.class).get(), null);
        int size = 200;
        clock.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        clock.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(bitmap));
        // The probe distance is 42 scaled by display density and rounded, then truncated to int
        // less 5. At density 1 that is 42.5, then 42, then 37.
        float radius = 42 * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5f;
        float mark = (int) radius - 5;
        int marks = 0;
        for (int hour = 1; hour <= 12; hour++) {
            // Each hour is 30° clockwise from 12. At 3 o'clock, with size 200 and mark 37, the
            // probe lands at x = 100 + 37 = 137, y = 100.
            double angle = Math.toRadians(hour * 30);
            int x = (int) Math.round(size / 2 + mark * Math.sin(angle));
            int y = (int) Math.round(size / 2 - mark * Math.cos(angle));
            // Any non-transparent pixel counts as a mark, and all 12 probes must hit one.
            if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                marks++;
            }
        }
        assertEquals(12, marks);
    }
}
