/*
 * Stands in for the missing UPnP library type b_2, the library's OutgoingDatagramMessage. Only named in the
 * signatures of the Router interface and the synchronous sending protocol.
 */
package org.teleal.cling.c.o;

public class b_2 {
}
