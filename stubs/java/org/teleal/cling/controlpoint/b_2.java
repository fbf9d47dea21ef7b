/*
 * Stands in for the missing UPnP library type b_2, the second ActionCallback base that the
 * SetChannel and SetVolume callbacks extend. It adds nothing to a_2.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.c.m.d_2;

@SuppressWarnings("rawtypes")
public abstract class b_2 extends a_2 {

    protected b_2(d_2 invocation) {
        super(invocation);
    }
}
