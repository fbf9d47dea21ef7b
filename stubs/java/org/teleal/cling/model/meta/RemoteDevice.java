/*
 * Stands in for the missing UPnP library type RemoteDevice: a device found on the network and read
 * from its description.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device {
    private final RemoteDeviceIdentity identity;

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type) {
        super(type);
        this.identity = identity;
    }

    @Override
    public RemoteDeviceIdentity f() {
        return identity;
    }
}
