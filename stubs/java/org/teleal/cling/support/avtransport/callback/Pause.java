/*
 * Stands in for the missing UPnP library type Pause: the AVTransport Pause action on instance 0.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.b0;

@SuppressWarnings("rawtypes")
public abstract class Pause extends org.teleal.cling.controlpoint.a_2 {

    public Pause(Service service) {
        super(new d_2<>(service.a("Pause")));
        a().a("InstanceID", new b0(0L));
    }

    @Override
    public void a(d_2 invocation) {
    }
}
