/*
 * Stands in for the missing UPnP library type UpnpServiceImpl: builds and owns the stack (an
 * executor of daemon threads, the registry, the SSDP router and the control point).
 */
package org.teleal.cling;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.RouterImpl;

public class UpnpServiceImpl implements UpnpService {
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "upnp");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Registry registry;
    private final RouterImpl router;
    private final ControlPoint controlPoint;

    /**
     * @param maintenanceSeconds how often the registry drops expired devices
     * @param unicastTargets     "host:port" texts each search is also sent to
     */
    public UpnpServiceImpl(int maintenanceSeconds, List<String> unicastTargets) {
        registry = new Registry(maintenanceSeconds);
        router = new RouterImpl(registry, executor, unicastTargets);
        controlPoint = new ControlPoint(executor, router);
    }

    @Override
    public org.teleal.cling.f.a_2 d() {
        return router;
    }

    public Registry getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public void shutdown() {
        controlPoint.shutdown();
        router.shutdown();
        registry.shutdown();
        executor.shutdownNow();
    }
}
