/*
 * Publishes UI update events to java.util.Observable observers through one shared bus. Each notify
 * method wraps an EventType and an optional payload in an UpdateEvent, and every registered
 * observer receives that as its notify argument. The instance lives in a nested holder class, so
 * it is built on the first getInstance call under the JVM's class-initialization guarantees.
 */
package com.app.data.event;

import java.util.Observable;

public class EventBus extends Observable {

    private EventBus() {
        super();
    }

    public static EventBus getInstance() {
        return InstanceHolder.instance;
    }

    public void notifyAllUpdate(Object o) {
        dispatch(EventType.TYPE_UPDATE_ALL, o);
    }

    public void notifyAlbumInfo(Object o) {
        dispatch(EventType.TYPE_UPDATE_ALBUMINFO, o);
    }

    public void notifyPlayStatus(Object o) {
        dispatch(EventType.TYPE_UPDATE_PLAYSTATUS, o);
    }

    public void notifySeekTime(Object o) {
        dispatch(EventType.TYPE_UPDATE_SEEKTIME, o);
    }

    public void notifyVolume(Object o) {
        dispatch(EventType.TYPE_UPDATE_VOLUME, o);
    }

    public void notifyPlayMode(Object o) {
        dispatch(EventType.TYPE_UPDATE_PLAYMODE, o);
    }

    public void notifyAlias() {
        setChanged();
        notifyObservers(new UpdateEvent(EventType.TYPE_UPDATE_ALIAS, null));
    }

    public void notifySlideToDeviceList() {
        dispatch(EventType.TYPE_SLIDE_TO_DEVICELIST, null);
    }

    public void notifyChannel(Object o) {
        dispatch(EventType.TYPE_UPDATE_CHANNEL, o);
    }

    /**
     * 分发更新事件
     */
    private void dispatch(EventType type, Object o) {
        // Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
        // must run first; the flag is cleared again after observers are notified.
        setChanged();
        notifyObservers(new UpdateEvent(type, o));
    }

    private static final class InstanceHolder {
        public static final EventBus instance = new EventBus();
    }
}
