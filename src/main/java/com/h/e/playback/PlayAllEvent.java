/*
 * Event PlayAllNotifier sends; two static strings hold the play and pause messages.
 */
package com.h.e.playback;

public class PlayAllEvent {
    public static String playingMessage = "switchedto playing all ";
    public static String pauseMessage = "switched to pause all";
    public PlayAllEvent(String message){

    }
}
