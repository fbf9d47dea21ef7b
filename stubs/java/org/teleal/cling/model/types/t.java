/*
 * Stands in for the missing UPnP library type t, the library's ServiceId: the text
 * "urn:&lt;namespace&gt;:serviceId:&lt;id&gt;" a description gives each service. Two ids are equal when
 * their texts are.
 */
package org.teleal.cling.model.types;

public class t {
    private final String value;

    protected t(String value) {
        this.value = value;
    }

    /**
     * Parses a serviceId URN such as "urn:upnp-org:serviceId:AVTransport".
     */
    public static t a(String serviceId) {
        return new t(serviceId.trim());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof t && value.equals(o.toString());
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
