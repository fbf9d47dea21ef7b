/*
 * Stands in for the missing UPnP library type a_2: the streaming quality setting. The ordinal is
 * stored, so the order stays.
 */
package org.teleal.cling.e.b.a.c;

public enum a_2 {
    FLUENCY_DEFINITION,
    HIGH_DEFINITION,
    SUPER_DEFINITION
}
