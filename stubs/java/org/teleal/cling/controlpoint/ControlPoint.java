/*
 * Stands in for the missing UPnP library's ControlPoint (reached through
 * AndroidUpnpService.c()): searches for devices and runs action and subscription callbacks on the
 * executor. The GENA callback server starts with the first subscription.
 */
package org.teleal.cling.controlpoint;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.teleal.cling.transport.RouterImpl;

public class ControlPoint {
    private final ExecutorService executor;
    private final RouterImpl router;
    private CallbackServer callbackServer;

    public ControlPoint(ExecutorService executor, RouterImpl router) {
        this.executor = executor;
        this.router = router;
    }

    /**
     * Searches for all devices (SSDP M-SEARCH), off the calling thread.
     */
    public void c() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                router.search();
            }
        });
    }

    /**
     * Invokes an action.
     */
    public void a(a_2 callback) {
        executor.execute(callback);
    }

    /**
     * Subscribes to a service's events.
     */
    public void a(d_2 callback) {
        callback.controlPoint = this;
        executor.execute(callback);
    }

    synchronized CallbackServer callbackServer() throws IOException {
        if (callbackServer == null) {
            callbackServer = new CallbackServer();
        }
        return callbackServer;
    }

    public synchronized void shutdown() {
        if (callbackServer != null) {
            callbackServer.close();
        }
    }
}
