/*
 * Stands in for the missing UPnP library type Device: one device of a description, with its type,
 * its services and its embedded devices.
 */
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.t;
import org.teleal.cling.model.types.y;

public abstract class Device {
    private final DeviceType type;
    public final List<Service> services = new ArrayList<>();
    public final List<Device> embedded = new ArrayList<>();

    protected Device(DeviceType type) {
        this.type = type;
    }

    /**
     * The identity (UDN and, for a remote device, the description URL).
     */
    public abstract DeviceIdentity f();

    public DeviceType j() {
        return type;
    }

    /**
     * The embedded devices.
     */
    public Device[] d() {
        return embedded.toArray(new Device[0]);
    }

    /**
     * The first service of this device or an embedded one whose type is the given standard type,
     * or null.
     */
    public Service a(y serviceType) {
        for (Service s : services) {
            if (serviceType.matches(s.serviceType)) return s;
        }
        for (Device d : embedded) {
            Service s = d.a(serviceType);
            if (s != null) return s;
        }
        return null;
    }

    /**
     * The first service of this device or an embedded one with the given serviceId, or null.
     */
    public Service a(t serviceId) {
        for (Service s : services) {
            if (serviceId.toString().equals(s.serviceId)) return s;
        }
        for (Device d : embedded) {
            Service s = d.a(serviceId);
            if (s != null) return s;
        }
        return null;
    }
}
