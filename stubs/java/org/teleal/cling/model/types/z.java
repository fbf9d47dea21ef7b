/*
 * Stands in for the missing UPnP library type z, the library's UDAServiceId: a ServiceId in the
 * standard "upnp-org" namespace, e.g. new z("AVTransport") = "urn:upnp-org:serviceId:AVTransport".
 */
package org.teleal.cling.model.types;

public class z extends t {

    public z(String id) {
        super("urn:upnp-org:serviceId:" + id);
    }
}
