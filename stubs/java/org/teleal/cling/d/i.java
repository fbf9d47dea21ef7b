/*
 * Stands in for the missing UPnP library type i, the library's SendingAsync (the base of the
 * protocols that send a message). Only the synchronous sending protocol j extends it.
 */
package org.teleal.cling.d;

import org.teleal.cling.UpnpService;

public abstract class i {
    protected i(UpnpService upnpService) {
    }

    /**
     * Runs the protocol.
     */
    protected abstract void a();
}
