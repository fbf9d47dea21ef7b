/*
 * Stands in for the missing UPnP library type a_2, the library's CancelReason: why a GENA
 * subscription ended.
 */
package org.teleal.cling.c.n;

public enum a_2 {
    RENEWAL_FAILED,
    DEVICE_WAS_REMOVED
}
