/*
 * Stands in for the missing UPnP library type a_2: the PlayQueue service's "UserLogin" action,
 * which sends one text command (input "Command") and answers with its reply (output "Result").
 */
package org.teleal.cling.e.b.a;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.model.meta.Service;

public abstract class a_2 extends org.teleal.cling.controlpoint.a_2 {

    public a_2(Service service, String command) {
        super(new d_2<>(service.a("UserLogin")));
        a().a("Command", command);
    }
}
