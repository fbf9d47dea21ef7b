/*
 * Static registry of UartClient instances by key, locked on the class object, which stops each
 * client as it leaves the map.
 */
package com.c.a.c;

import com.app.core.net.UartClient;

import java.util.HashMap;
import java.util.Map;

public class TaskRegistry {

    private static Map<String, UartClient> tasks = new HashMap<>();

    public static void put(String key, UartClient task) {
        synchronized (TaskRegistry.class) {
            // HashMap.put returns the client it displaced, if any, and that old client is stopped,
            // so each key keeps only the newest one.
            UartClient remove = tasks.put(key, task);
            if (remove != null) {
                remove.stopClient();
            }
        }
    }
    public static void remove(String key) {
        synchronized (TaskRegistry.class) {
            UartClient remove = tasks.remove(key);
            if (remove != null) {
                remove.stopClient();
            }
        }
    }

    public static void clear() {
        synchronized (TaskRegistry.class) {
            // Every client is stopped before the map is emptied, and all of this happens while the
            // lock is held.
            for (Map.Entry<String, UartClient> entry : tasks.entrySet()) {
                UartClient uartClient = entry.getValue();
                uartClient.stopClient();
            }
            tasks.clear();
        }
    }
}
