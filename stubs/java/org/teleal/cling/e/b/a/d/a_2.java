/*
 * Stands in for the missing UPnP library type a_2: source type names.
 */
package org.teleal.cling.e.b.a.d;

public class a_2 {

    /**
     * The source type of the phone's own media, served to the speaker from the phone.
     */
    public static final String b = "local";
}
