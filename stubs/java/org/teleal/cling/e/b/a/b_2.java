/*
 * Stands in for the missing UPnP library type b_2: the track metadata of an AVTransport event as
 * the DIDL-Lite text the metadata parser reads. The event parser has already unescaped it, so it
 * is handed on as it is, like the polled TrackMetaData.
 */
package org.teleal.cling.e.b.a;

public class b_2 {

    public static String a(String currentTrackMetaData) {
        return currentTrackMetaData;
    }
}
