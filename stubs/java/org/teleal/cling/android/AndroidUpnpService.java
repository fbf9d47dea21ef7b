/*
 * Stands in for the missing UPnP library type AndroidUpnpService: what the binder of
 * AndroidUpnpServiceImpl gives access to.
 */
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

    UpnpService get();

    /**
     * The registry.
     */
    Registry b();

    /**
     * The control point.
     */
    ControlPoint c();
}
