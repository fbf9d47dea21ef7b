/*
 * Message holding a type, set to "heart" by the constructor, and its creation time in epoch
 * milliseconds; the setters return this so calls can be chained.
 */
package com.c.a.d;

public class Heartbeat {
    private String type;
    private long timestamp;

    public Heartbeat() {
        this.type = "";
        this.timestamp = 0;
        this.type = "heart";
        this.timestamp = System.currentTimeMillis();
    }

    public Heartbeat setType(String type) {
        this.type = type;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Heartbeat setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getType() {
        return type;
    }
}
