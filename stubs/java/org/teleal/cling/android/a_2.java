/*
 * Stands in for the missing UPnP library type a_2: a single Observable that observers of network
 * changes register with.
 */
package org.teleal.cling.android;

import java.util.Observable;

public class a_2 extends Observable {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }
}
