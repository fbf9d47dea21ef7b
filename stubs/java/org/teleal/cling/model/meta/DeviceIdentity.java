/*
 * Stands in for the missing UPnP library type DeviceIdentity: the UDN of a device.
 */
package org.teleal.cling.model.meta;

public class DeviceIdentity {
    private final String udn;

    public DeviceIdentity(String udn) {
        this.udn = udn;
    }

    /**
     * The UDN, "uuid:...".
     */
    public String b() {
        return udn;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") UDN: " + udn;
    }
}
