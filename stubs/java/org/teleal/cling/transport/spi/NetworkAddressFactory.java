/*
 * Stands in for the missing UPnP library type NetworkAddressFactory (the choice of local
 * interfaces). Only named in the Router interface's signature.
 */
package org.teleal.cling.transport.spi;

public interface NetworkAddressFactory {
}
