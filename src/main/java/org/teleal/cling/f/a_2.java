/*
 * Defines an interface that takes incoming messages and UpnpStream objects, answers a c_2 message
 * with a d_2 result, lists e_2 entries for an InetAddress, exposes its NetworkAddressFactory, and
 * can be shut down.
 */
package org.teleal.cling.f;

import java.net.InetAddress;
import java.util.List;

import org.teleal.cling.c.e_2;
import org.teleal.cling.transport.spi.NetworkAddressFactory;
import org.teleal.cling.transport.spi.UpnpStream;

public interface a_2 {

    org.teleal.cling.d.d_2 a();

    void a(org.teleal.cling.c.o.a_2 message);

    void a(org.teleal.cling.c.o.b_2 message);

    void a(UpnpStream stream);

    public org.teleal.cling.c.o.d_2 a(org.teleal.cling.c.o.c_2 message);

    public List<e_2> a(InetAddress address);

    public void shutdown();

    public NetworkAddressFactory b();
}
