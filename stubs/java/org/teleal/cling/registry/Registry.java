/*
 * Stands in for the missing UPnP library type Registry: the discovered devices by UDN and the
 * listeners told of changes. A maintenance timer removes each device whose max-age has passed
 * since it was last seen, so a device that stops answering goes away.
 */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.d.l;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;

public class Registry {
    private final Map<String, RemoteDevice> devices = new LinkedHashMap<>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final Timer maintenance = new Timer("upnp-registry", true);

    public Registry(int maintenanceSeconds) {
        long period = Math.max(1, maintenanceSeconds) * 1000L;
        maintenance.schedule(new TimerTask() {
            @Override
            public void run() {
                removeExpired();
            }
        }, period, period);
    }

    /**
     * Adds a listener.
     */
    public void b(RegistryListener listener) {
        if (listener != null) listeners.add(listener);
    }

    /**
     * Removes a listener.
     */
    public void a(RegistryListener listener) {
        listeners.remove(listener);
    }

    /**
     * The remote devices now known.
     */
    public synchronized Collection<RemoteDevice> c() {
        return new ArrayList<>(devices.values());
    }

    public synchronized RemoteDevice getRemoteDevice(String udn) {
        return devices.get(udn);
    }

    /**
     * Marks the device with this identity's UDN as seen now (keeps it from expiring). False when
     * no such device is known.
     */
    public boolean a(RemoteDeviceIdentity identity) {
        RemoteDevice device = getRemoteDevice(identity.b());
        if (device == null) return false;
        device.f().maxAgeSeconds = identity.maxAgeSeconds;
        device.f().lastSeen = System.currentTimeMillis();
        for (RegistryListener listener : listeners) listener.d(this, device);
        return true;
    }

    /**
     * Adds a device read from its description (replacing one with the same UDN) and tells the
     * listeners.
     */
    public void addDevice(RemoteDevice device) {
        synchronized (this) {
            devices.put(device.f().b(), device);
        }
        for (RegistryListener listener : listeners) listener.a(this, device);
    }

    /**
     * Tells the listeners that a discovered device's description could not be read.
     */
    public void discoveryFailed(RemoteDevice device, Exception ex) {
        for (RegistryListener listener : listeners) listener.a(this, device, ex);
    }

    /**
     * Removes the remote device with the device's UDN and tells the listeners. Its UDN is also
     * forgotten by the description URL manager, so a later announcement reads it again.
     */
    public boolean c(RemoteDevice device) {
        String udn = device.f().b();
        RemoteDevice removed;
        synchronized (this) {
            removed = devices.remove(udn);
        }
        if (removed == null) return false;
        l.b().b(udn);
        for (RegistryListener listener : listeners) listener.b(this, removed);
        return true;
    }

    /**
     * Removes a local device. This registry holds none, so nothing is removed.
     */
    public boolean a(LocalDevice device) {
        return false;
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        for (RemoteDevice device : c()) {
            if (device.f().isExpired(now)) c(device);
        }
    }

    public void shutdown() {
        maintenance.cancel();
        listeners.clear();
    }
}
