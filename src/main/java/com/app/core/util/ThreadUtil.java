package com.app.core.util;

/**
 * Thread helpers of the TCP link classes.
 */
public class ThreadUtil {

    /**
     * Sleeps for ms milliseconds; an interrupt ends the sleep early and is otherwise ignored.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
