/*
 * Stands in for the missing UPnP library type AndroidUpnpServiceImpl: the Android service that runs
 * the UPnP stack while bound. Besides the multicast group, each search goes to the unicast targets
 * listed here ("host:port").
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

    /**
     * "host:port" texts every search is also sent to, read at each search: the app's setting
     * config.AppConfig.upnpSearchTargets.
     */
    public static final List<String> unicastTargets = config.AppConfig.upnpSearchTargets;

    private static int maintenanceSeconds = 60;

    protected UpnpServiceImpl upnpService;

    private final IBinder binder = new LocalBinder();

    /**
     * Sets how often, in seconds, the registry drops devices whose max-age has passed. Read when
     * the service is created.
     */
    public static void a(int seconds) {
        maintenanceSeconds = seconds;
    }

    /**
     * Adds a "host:port" (or "host", port 1900) target for the searches.
     */
    public static void addUnicastTarget(String hostPort) {
        if (!unicastTargets.contains(hostPort)) {
            unicastTargets.add(hostPort);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpServiceImpl(maintenanceSeconds, unicastTargets);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    protected class LocalBinder extends Binder implements AndroidUpnpService {

        @Override
        public UpnpService get() {
            return upnpService;
        }

        @Override
        public Registry b() {
            return upnpService.getRegistry();
        }

        @Override
        public ControlPoint c() {
            return upnpService.getControlPoint();
        }
    }
}
