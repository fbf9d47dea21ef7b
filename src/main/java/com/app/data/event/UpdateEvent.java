/*
 * Pairs an EventType with an optional payload; EventBus passes this object to each observer.
 */
package com.app.data.event;

public class UpdateEvent {

    private EventType type;

    private Object data;

    public UpdateEvent(EventType type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * 事件类型
     */
    public EventType getType() {
        return type;
    }
}
