/*
 * Tests single bits in the SupportMask fields and maps a track source name to an input id. Each
 * bit test returns false for indexes of 32 or more; otherwise it checks that bit 1 << index is
 * set. parseHexMask turns a hex mask string into a value of at most 31 bits.
 */
package com.h.e.support;

import com.core.model.menu.MenuModel;

public class InputBits {
    /**
     * Example: inputId 3 tests bit 8 of inputFlags. A negative id is not rejected, and because
     * Java uses only the low five bits of a shift count, -1 tests bit 31.
     */
    public static boolean isInputSupported(SupportMask mask, int inputId) {
        if (inputId >= 32) {
            return false;
        } else {
            int bit = 1 << inputId;
            return (mask.inputFlags & bit) == bit;
        }
    }

    static boolean isDeviceFlagSet(SupportMask mask, int bitIndex) {
        if (bitIndex >= 32) {
            return false;
        } else {
            int bit = 1 << bitIndex;
            return (mask.deviceFlags & bit) == bit;
        }
    }

    public static boolean isExtFlagSet(SupportMask mask, int bitIndex) {
        if (bitIndex >= 32) {
            return false;
        } else {
            int bit = 1 << bitIndex;
            return (mask.extFlags & bit) == bit;
        }
    }

    // Extra flags only count when device flag 19 is set.
    public static boolean isExtraSupported(SupportMask mask, int bitIndex) {
        if (bitIndex >= 32) {
            return false;
        } else if (!isDeviceFlagSet(mask, 19)) {
            return false;
        } else {
            // Example: with deviceFlags bit 19 set and extraFlags 0b100, index 2 is true and index
            // 1 is false.
            int bit = 1 << bitIndex;
            return (mask.extraFlags & bit) == bit;
        }
    }

    /**
     * Performs the same test as isDeviceFlagSet but is public.
     */
    public static boolean isDeviceFlagSetAlt(SupportMask mask, int bitIndex) {
        if (bitIndex >= 32) {
            return false;
        } else {
            int bit = 1 << bitIndex;
            return (mask.deviceFlags & bit) == bit;
        }
    }

    /**
     * Matching is exact after lower-casing, and at most one name can match because the names
     * differ. A null or unknown name gives SyncState's default of -1, fetched through the
     * MenuModel singleton.
     */
    public static int sourceNameToId(String sourceName) {
        int result = MenuModel.getInstance().getSupportState().defaultValue();
        if (sourceName == null) {
            return result;
        } else {
            String name = sourceName.toLowerCase();
            if (name.equals("line-in")) {
                result = 1;
            } else if (name.equals("bluetooth")) {
                result = 2;
            }

            if (name.equals("secord_linein")) {
                result = 8;
            }

            if (name.equals("fm")) {
                result = 7;
            }

            if (name.equals("songlist-local")) {
                result = 3;
            }

            if (name.equals("songlist-local_tf")) {
                result = 5;
            }

            if (name.equals("optical")) {
                result = 4;
            }

            return result;
        }
    }

    /**
     * Strips a leading 0x or 0X and all double quotes, then parses base 16. Any failure, including
     * a null string, yields 2147483646. The result is masked to the low 31 bits, so "0x80000001"
     * gives 1 and "FFFFFFFF" gives 2147483647.
     */
    public static long parseHexMask(String hexStr) {
        long value;
        try {
            value = Long.parseLong(hexStr.replaceAll("^0[x|X]", "").replaceAll("\"", ""), 16);
        } catch (Exception e) {
            value = 2147483646L;
        }
        return 2147483647L & value;
    }
}
