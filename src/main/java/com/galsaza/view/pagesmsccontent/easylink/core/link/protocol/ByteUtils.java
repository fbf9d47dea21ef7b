package com.galsaza.view.pagesmsccontent.easylink.core.link.protocol;

public class ByteUtils {
    /**
     * Converts a signed byte to its unsigned value.
     */
    public static int toUnsigned(byte value) {
        return value & 0xFF;
    }
}
