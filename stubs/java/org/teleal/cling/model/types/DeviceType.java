/*
 * Stands in for the missing UPnP library type DeviceType: the deviceType text of a description,
 * e.g. "urn:schemas-upnp-org:device:MediaRenderer:1".
 */
package org.teleal.cling.model.types;

public class DeviceType {
    private final String value;

    public DeviceType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
