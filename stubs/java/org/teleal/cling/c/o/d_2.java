/*
 * Stands in for the missing UPnP library type d_2, the library's StreamResponseMessage. Only named in the
 * signatures of the Router interface and the synchronous sending protocol.
 */
package org.teleal.cling.c.o;

public class d_2 {
}
