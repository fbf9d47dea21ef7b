/*
 * Stands in for the missing UPnP library type c_2: holds the current streaming quality.
 */
package org.teleal.cling.e.b.a.d;

public class c_2 {

    public static org.teleal.cling.e.b.a.c.a_2 a;
}
