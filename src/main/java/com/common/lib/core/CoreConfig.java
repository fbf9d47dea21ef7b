package com.common.lib.core;

/**
 * Settings of the common library.
 */
public class CoreConfig {

    /** Log tag of the library's Logger2. */
    public static final String TAG = "common.lib";
}
