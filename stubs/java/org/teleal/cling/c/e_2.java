/*
 * Stands in for the missing UPnP library type e_2, the library's NetworkAddress. Only named in the
 * Router interface's signature.
 */
package org.teleal.cling.c;

public class e_2 {
}
