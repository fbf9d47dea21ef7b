/*
 * Builds a "SetVolume" action call with three input arguments: an InstanceID that defaults to 0, a
 * Channel fixed to the Single name, and the caller's long wrapped in f0 as DesiredVolume. Success
 * is only logged at fine level, and subclasses supply any remaining callback behaviour.
 */
package org.teleal.cling.e.c.a;

import java.util.logging.Logger;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.b0;
import org.teleal.cling.model.types.f0;
import org.teleal.cling.support.model.Channel;

public abstract class c_2 extends org.teleal.cling.controlpoint.b_2 {

    private static Logger d = Logger.getLogger(c_2.class.getName());

    public c_2(Service service, long desiredVolume) {
        this(new b0(0L), service, desiredVolume);
    }

    public c_2(b0 instanceId, Service service, long desiredVolume) {
        super(new d_2<>(service.a("SetVolume")));

        a().a("InstanceID", instanceId);
        // SetChannel passes Master here, while this call always targets Single.
        a().a("Channel", Channel.Single.toString());
        a().a("DesiredVolume", new f0(desiredVolume));
    }

    @Override
    public void a(d_2 invocation) {
        d.fine("Executed successfully");
    }
}
