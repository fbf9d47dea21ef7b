/*
 * Keeps a shared pool of two threads for socket writes and a synchronized map of dispatch threads
 * keyed by device id, host and port. Stopping a dispatch removes its map entry and closes that
 * thread.
 */
package com.galsaza.utils.mcu;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCUThreadManager {

    private static Map<String, MCUUartDispatchThread> threads = Collections.synchronizedMap(new HashMap<String, MCUUartDispatchThread>(3));

    /**
     * NIOUartClient.send runs its writes here. With two threads, any further tasks wait in the
     * pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(2);

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void stopDispatch(String deviceId, String host, int port) {

        removeThread(buildKey(deviceId, host, port));

    }

    /**
     * Invalid input gives a null key, which removes nothing.
     */
    private synchronized static void removeThread(String key) {
        if (key != null) {
            MCUUartDispatchThread dispatchThread = threads.remove(key);
            if (dispatchThread == null)
                return;
            dispatchThread.close();

        }
    }

    private static String buildKey(String deviceId, String host, int port) {
        // Port must be 1..199999. The key encodes each part with its length, so different triples
        // get different keys.
        if (deviceId == null || host == null || port <= 0 || port >= 200000) {
            return null;
        }
        // For example, ("ab", "h", 80) gives "2:ab1:h:80".
        return deviceId.length() + ":" + deviceId + host.length() + ":" + host + ":" + port;
    }

}
