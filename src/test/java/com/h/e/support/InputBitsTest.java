/*
 * Checks the static helpers of InputBits: reading a capability mask from hex text, testing single
 * bits of SupportMask values, and turning a source name into its numeric id.
 */
package com.h.e.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Capability bit masks and source ids. */
@RunWith(RobolectricTestRunner.class)
public class InputBitsTest {

    @Test
    public void masksAreParsedFromHexAndTestedBitByBit() {
        // The three inputs are a 0x-prefixed value, a quoted value and text that is not hex, so
        // each parsing path has a pinned result.
        assertEquals(1, InputBits.parseHexMask("0x80000001"));
        assertEquals(31, InputBits.parseHexMask("\"1f\""));
        assertEquals(2147483646L, InputBits.parseHexMask("zz"));

        assertTrue(InputBits.isInputSupported(new SupportMask(0, 1 << 17), 17));
        // A mask of -1 has all 32 bits set, yet index 32 still reports false, so indices past 31
        // count as unsupported.
        assertFalse(InputBits.isInputSupported(new SupportMask(0, -1), 32));
        assertTrue(InputBits.isExtFlagSet(new SupportMask(1 << 5), 5));
        // The same extra bit 3 passes only when the first mask also has bit 19 set, as the case
        // below shows.
        assertTrue("extra flags count with device flag 19", InputBits.isExtraSupported(new SupportMask(1 << 19, 1 << 3, 0), 3));
        assertFalse(InputBits.isExtraSupported(new SupportMask(0, 1 << 3, 0), 3));
    }

    @Test
    public void sourceNamesMapToTheirIds() {
        // The ids are matched without regard to case, and null or an unknown name gives -1 rather
        // than an exception.
        assertEquals(1, InputBits.sourceNameToId("Line-In"));
        assertEquals(2, InputBits.sourceNameToId("bluetooth"));
        assertEquals(5, InputBits.sourceNameToId("SONGLIST-LOCAL_TF"));
        assertEquals(-1, InputBits.sourceNameToId("SONGLIST-NETWORK"));
        assertEquals(-1, InputBits.sourceNameToId(null));
    }
}
