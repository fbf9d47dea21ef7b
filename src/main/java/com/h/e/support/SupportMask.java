/*
 * Holds four int bit masks that InputBits tests; each constructor sets only some of them and
 * leaves the rest at 0.
 */
package com.h.e.support;

public class SupportMask {
    public int deviceFlags;
    public int inputFlags;
    public int extraFlags;
    public int extFlags;

    public SupportMask(int lowerMask, int maskB) {
        this.deviceFlags = lowerMask;
        this.inputFlags = maskB;
    }

    /**
     * Sets deviceFlags and extraFlags, the pair that isExtraSupported reads.
     */
    public SupportMask(int lowerMask, int maskB, int maskC) {
        this.deviceFlags = lowerMask;
        this.extraFlags = maskB;
    }

    public SupportMask(int combinedMask) {
        this.extFlags = combinedMask;
    }
}
