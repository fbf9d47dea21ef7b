package com.galsaza.utils;

/**
 * First step of WAApplication.initComponents. Nothing in the project shows further work for it,
 * so the call does nothing more.
 */
public class StartupHelper {

    public static void init() {
    }
}
