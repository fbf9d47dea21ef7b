/*
 * Returns unsigned values of signed byte, short and int in a wider type, e.g. byte -1 gives 255.
 */
package com.bravevan.library.smartlinkver2;

public class UnsignedConverter {
    public static int toUnsignedByte(byte bite) {
        return bite & 0xff;
    }

    public static int toUnsignedShort(short s) {
        return s & 0xffff;
    }

    public static long toUnsignedLong(int s) {
        return s & 0xffffffffL;
    }
}
