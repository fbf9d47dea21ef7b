/*
 * Stands in for the missing UPnP library type DatagramProcessor: reads an SSDP datagram into a
 * message.
 */
package org.teleal.cling.transport.spi;

import java.net.DatagramPacket;
import java.net.InetAddress;

public interface DatagramProcessor {

    /**
     * Parses the datagram; receivedOn stands for the sender when the packet has no address.
     * Unparsable data throws UnsupportedDataException.
     */
    org.teleal.cling.c.o.a_2 read(InetAddress receivedOn, DatagramPacket datagram);
}
