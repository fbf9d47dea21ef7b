/*
 * Stands in for the missing UPnP library type LocalDevice: a device hosted by this app. The app
 * hosts none; the type exists for the callers' instanceof tests.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {
    private final DeviceIdentity identity;

    public LocalDevice(DeviceIdentity identity, DeviceType type) {
        super(type);
        this.identity = identity;
    }

    @Override
    public DeviceIdentity f() {
        return identity;
    }
}
