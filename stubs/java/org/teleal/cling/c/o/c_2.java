/*
 * Stands in for the missing UPnP library type c_2, the library's StreamRequestMessage. Only named in the
 * signatures of the Router interface and the synchronous sending protocol.
 */
package org.teleal.cling.c.o;

public class c_2 {
}
