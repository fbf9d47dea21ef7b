/*
 * Builds a "SetChannel" action call with three input arguments: an InstanceID that defaults to 0,
 * a Channel that is always the Master name, and the caller's int wrapped in f0 as DesiredChannel.
 * The success hook a(d_2) only logs at fine level, leaving other handling to subclasses.
 */
package org.teleal.cling.e.c.a;

import java.util.logging.Logger;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.b0;
import org.teleal.cling.model.types.f0;
import org.teleal.cling.support.model.Channel;

public abstract class b_2 extends org.teleal.cling.controlpoint.b_2 {

    private static Logger d = Logger.getLogger(b_2.class.getName());

    public b_2(Service service, int desiredChannel) {
        this(new b0(0L), service, desiredChannel);
    }

    public b_2(b0 instanceId, Service service, int desiredChannel) {
        super(new d_2<>(service.a("SetChannel")));

        a().a("InstanceID", instanceId);
        // This argument is fixed by the constructor, so callers can choose only the instance and
        // the desired channel.
        a().a("Channel", Channel.Master.toString());
        a().a("DesiredChannel", new f0(desiredChannel));
    }

    @Override
    public void a(d_2 invocation) {
        d.fine("Executed successfully");
    }

}
