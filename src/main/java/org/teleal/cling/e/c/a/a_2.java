/*
 * Builds a "GetControlDeviceInfo" action call for a service, setting its InstanceID argument and
 * keeping a device-info string. When b receives the invocation and response, it runs the
 * superclass handling first and then passes that string to l.b().b.
 */
package org.teleal.cling.e.c.a;

import java.util.logging.Logger;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.c.o.i;
import org.teleal.cling.d.l;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.b0;

public abstract class a_2 extends org.teleal.cling.controlpoint.a_2 {

    static {
        Logger.getLogger(a_2.class.getName());
    }

    private String d = "";

    public a_2(Service service, String deviceInfo)
    {
        this(new b0(0L), service);
        // This runs after the chained constructor returns, so d keeps its empty default when the
        // (b0, Service) constructor is called directly.
        this.d = deviceInfo;
    }

    public a_2(b0 instanceId, Service service) {
        super(new d_2<>(service.a("GetControlDeviceInfo")));
        a().a("InstanceID", instanceId);
    }

    @Override
    protected void b(d_2 invocation, i response) {
        super.b(invocation, response);
        l.b().b(d.toString());
    }
}
