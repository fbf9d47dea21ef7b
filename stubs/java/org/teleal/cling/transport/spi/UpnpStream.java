/*
 * Stands in for the missing UPnP library type UpnpStream (an incoming HTTP connection). Only named
 * in the Router interface's signature.
 */
package org.teleal.cling.transport.spi;

public interface UpnpStream {
}
