/*
 * Stands in for the missing UPnP library type e_2: the TrackSource of an AVTransport event as the
 * device state stores it, unchanged like the polled TrackSource.
 */
package org.teleal.cling.e.b.a.d;

public class e_2 {

    public static String a(String trackSource) {
        return trackSource;
    }
}
