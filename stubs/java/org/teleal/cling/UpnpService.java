/*
 * Stands in for the missing UPnP library type UpnpService: the running stack.
 */
package org.teleal.cling;

public interface UpnpService {

    /**
     * The router (network transport).
     */
    org.teleal.cling.f.a_2 d();
}
