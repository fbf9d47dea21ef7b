/*
 * Stands in for the missing UPnP library type GetInfoEx: the AVTransport GetInfoEx action on instance 0.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.b0;

@SuppressWarnings("rawtypes")
public abstract class GetInfoEx extends org.teleal.cling.controlpoint.a_2 {

    public GetInfoEx(Service service) {
        super(new d_2<>(service.a("GetInfoEx")));
        a().a("InstanceID", new b0(0L));
    }

    @Override
    public void a(d_2 invocation) {
    }
}
