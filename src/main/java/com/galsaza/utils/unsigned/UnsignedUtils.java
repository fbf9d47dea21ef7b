/*
 * Widens an int to long, reading its 32 bits as unsigned, so -1 becomes 4294967295.
 */
package com.galsaza.utils.unsigned;

public class UnsignedUtils {

    public static long toUnsignedLong(int x) {
        return x & 0xFFFFFFFFL;
    }
}
