/*
 * Stands in for the missing UPnP library type Play: the AVTransport Play action on instance 0 at
 * normal speed.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.b0;

@SuppressWarnings("rawtypes")
public abstract class Play extends org.teleal.cling.controlpoint.a_2 {

    public Play(Service service) {
        super(new d_2<>(service.a("Play")));
        a().a("InstanceID", new b0(0L));
        a().a("Speed", "1");
    }

    @Override
    public void a(d_2 invocation) {
    }
}
