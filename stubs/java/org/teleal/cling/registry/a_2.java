/*
 * Stands in for the missing UPnP library type a_2, the library's DefaultRegistryListener: a
 * RegistryListener whose methods do nothing.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class a_2 implements RegistryListener {

    public a_2() {
    }

    @Override
    public void a(Registry registry, RemoteDevice device) {
    }

    @Override
    public void b(Registry registry, RemoteDevice device) {
    }

    @Override
    public void a(Registry registry, RemoteDevice device, Exception ex) {
    }

    @Override
    public void d(Registry registry, RemoteDevice device) {
    }

    @Override
    public void a(Registry registry, LocalDevice device) {
    }
}
