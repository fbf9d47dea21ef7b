/*
 * Stands in for the missing UPnP library type y, the library's UDAServiceType: a standard service
 * type such as "urn:schemas-upnp-org:service:RenderingControl:1", matched on its name whatever its
 * version.
 */
package org.teleal.cling.model.types;

public class y {
    private final String type;

    public y(String type) {
        this.type = type;
    }

    /**
     * True when the description's serviceType is this standard type in any version.
     */
    public boolean matches(String serviceType) {
        return serviceType != null && serviceType.startsWith("urn:schemas-upnp-org:service:" + type + ":");
    }

    @Override
    public String toString() {
        return "urn:schemas-upnp-org:service:" + type + ":1";
    }
}
