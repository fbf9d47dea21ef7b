/*
 * Stands in for the missing UPnP library type d_2, the library's ProtocolFactory. Only named in the
 * Router interface's signature.
 */
package org.teleal.cling.d;

public interface d_2 {
}
