/*
 * Observable singleton, created by the holder-class idiom on first getInstance, that tells
 * observers play-all or pause-all was requested by sending a PlayAllEvent.
 */
package com.h.e.playback;

import java.util.Observable;

public class PlayAllNotifier extends Observable{

    public static PlayAllNotifier getInstance(){
        return InstanceHolder.instance;
    }

    private static class InstanceHolder{
        static PlayAllNotifier instance = new PlayAllNotifier();
    }

    private PlayAllNotifier(){

    }

    public void notifyPlayAll(){
        setChanged();
        notifyObservers(new PlayAllEvent(PlayAllEvent.playingMessage));
    }

    public void notifyPauseAll(){
        setChanged();
        notifyObservers(new PlayAllEvent(PlayAllEvent.pauseMessage));
    }
}
