/*
 * Stands in for the missing UPnP library type MediaInfo: the outputs of GetMediaInfo.
 */
package org.teleal.cling.support.model;

import java.util.Map;

/**
 * Copies four GetMediaInfo outputs as text; absent outputs stay null.
 */
public class MediaInfo {
    public final String currentURI;
    public final String currentURIMetaData;
    public final String mediaDuration;
    public final String playMedium;

    public MediaInfo(Map<String, Object> outputs) {
        currentURI = text(outputs.get("CurrentURI"));
        currentURIMetaData = text(outputs.get("CurrentURIMetaData"));
        mediaDuration = text(outputs.get("MediaDuration"));
        playMedium = text(outputs.get("PlayMedium"));
    }

    private static String text(Object value) {
        return value != null ? value.toString() : null;
    }
}
