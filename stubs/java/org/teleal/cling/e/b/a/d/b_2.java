/*
 * Stands in for the missing UPnP library type b_2: tests on the source name a speaker reports for
 * its track (TrackSource), deciding which tracks the recently-played list keeps.
 */
package org.teleal.cling.e.b.a.d;

public class b_2 {

    /**
     * A live input (line-in, optical, Bluetooth): nothing to replay, never saved.
     */
    public static boolean a(String source) {
        return "LINE-IN".equalsIgnoreCase(source) || "OPTICAL".equalsIgnoreCase(source)
                || "BLUETOOTH".equalsIgnoreCase(source);
    }

    /**
     * The phone's own media.
     */
    public static boolean b(String source) {
        return a_2.b.equalsIgnoreCase(source);
    }

    /**
     * A USB drive on the speaker.
     */
    public static boolean d(String source) {
        return "EXTERNAL_USB".equalsIgnoreCase(source);
    }

    /**
     * A play list on the speaker's own storage (USB or TF card).
     */
    public static boolean f(String source) {
        return source != null && source.toLowerCase().startsWith("songlist-local");
    }

    /**
     * A radio tuner source.
     */
    public static boolean e(String coverUri) {
        return coverUri != null && coverUri.toLowerCase().contains("tune");
    }
}
