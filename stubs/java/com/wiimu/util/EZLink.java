/*
 * Stand-in for com.wiimu.util.EZLink, the speaker maker's smart-link SDK class, whose work is
 * done in a native library that no package registry serves. Only the one member the app names
 * (EasyLinkController.beginSearch(Context, String)) is here; nothing in the app calls that path.
 * It fails the way the real class does when its native library is missing.
 */
package com.wiimu.util;

import android.content.Context;

public class EZLink {

    /**
     * Would start the smart-link transmission of the Wi-Fi password; without the native library
     * it throws UnsatisfiedLinkError.
     */
    public static void setup(Context context, String pass) {
        throw new UnsatisfiedLinkError("com.wiimu.util.EZLink: the native smart-link library is not available");
    }
}
