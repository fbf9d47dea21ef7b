/*
 * Checks NameChecker's two rules. isAlphanumericName accepts " Living room-2 " with its spaces and
 * hyphen but not "!", while isSafeName accepts the punctuation and rejects a blank name and this
 * 30-character one.
 */
package com.galsaza.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rename rules RenameDialog applies to a new speaker name. */
public class NameCheckerTest {

    @Test
    public void plainNamesPassAndPunctuationOnlyPassesTheSafeRule() {
        assertTrue(NameChecker.isAlphanumericName(" Living room-2 "));
        assertFalse(NameChecker.isAlphanumericName("Kitchen!"));
        assertTrue(NameChecker.isSafeName("Kitchen!"));
        assertFalse(NameChecker.isSafeName("   "));
        assertFalse(NameChecker.isSafeName("a123456789b123456789c123456789"));
    }
}
