/*
 * Stands in for the missing UPnP library type RegistryListener: told when devices come, change,
 * fail to be read and go.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public interface RegistryListener {

    /**
     * A remote device was read and added.
     */
    void a(Registry registry, RemoteDevice device);

    /**
     * A remote device was removed (byebye, expiry or an explicit removal).
     */
    void b(Registry registry, RemoteDevice device);

    /**
     * The description of a discovered device could not be read.
     */
    void a(Registry registry, RemoteDevice device, Exception ex);

    /**
     * A known remote device was seen again.
     */
    void d(Registry registry, RemoteDevice device);

    /**
     * A local device was removed.
     */
    void a(Registry registry, LocalDevice device);
}
