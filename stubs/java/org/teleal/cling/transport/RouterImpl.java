/*
 * Stands in for the missing UPnP library's Router (the interface f.a_2): one UDP socket on an
 * ephemeral port that sends the SSDP searches (to the multicast group and to each unicast target)
 * and a receiver thread that hands every search response or NOTIFY to a(message). A device not yet
 * known has its description read on the executor.
 */
package org.teleal.cling.transport;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.c.e_2;
import org.teleal.cling.d.RetrieveRemoteDescriptors;
import org.teleal.cling.d.l;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.NetworkAddressFactory;
import org.teleal.cling.transport.spi.UpnpStream;

/**
 * Runs a daemon receiver thread that loops on the socket until shutdown clears the running flag
 * and closes the socket, which ends the blocked receive; any failure while running is only logged.
 * The synchronized handler keys devices by the USN text before "::" ("uuid:1::upnp:rootdevice"
 * gives "uuid:1"), needs LOCATION on responses and alive notices, and takes max-age from
 * CACHE-CONTROL, else 1800. When registry.a(identity) is false, the entry is checked against and
 * added to l.b() before retrieval is queued. The other interface methods return null, an empty
 * list or nothing.
 */
public class RouterImpl implements org.teleal.cling.f.a_2 {
    private static final Logger log = Logger.getLogger(RouterImpl.class.getName());
    private static final Pattern MAX_AGE = Pattern.compile("max-age\\s*=\\s*(\\d+)");

    private final Registry registry;
    private final ExecutorService executor;
    private final List<String> unicastTargets;
    private final DatagramSocket socket;
    private volatile boolean running = true;

    /**
     * @param unicastTargets "host:port" (or "host", port 1900) texts read at each search
     */
    public RouterImpl(Registry registry, ExecutorService executor, List<String> unicastTargets) {
        this.registry = registry;
        this.executor = executor;
        this.unicastTargets = unicastTargets;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new UncheckedIOException(e);
        }
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "upnp-ssdp");
        receiver.setDaemon(true);
        receiver.start();
    }

    /**
     * Sends an M-SEARCH for all devices to the multicast group (AppConfig.ssdpMulticastGroup, port
     * 1900) when there is one, and to every unicast target.
     */
    public void search() {
        byte[] data = ("M-SEARCH * HTTP/1.1\r\n"
                + "HOST: 239.255.255.250:1900\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 3\r\n"
                + "ST: ssdp:all\r\n\r\n").getBytes();
        if (config.AppConfig.ssdpMulticastGroup != null) {
            send(config.AppConfig.ssdpMulticastGroup, 1900, data);
        }
        for (String target : unicastTargets) {
            int colon = target.lastIndexOf(':');
            if (colon > 0) {
                send(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)), data);
            } else {
                send(target, 1900, data);
            }
        }
    }

    private void send(String host, int port, byte[] data) {
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        } catch (IOException e) {
            log.fine("M-SEARCH to " + host + ":" + port + " failed: " + e);
        }
    }

    private void receive() {
        DatagramProcessorImpl processor = new DatagramProcessorImpl();
        byte[] buffer = new byte[8192];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                a(processor.read(null, packet));
            } catch (Exception e) {
                if (running) log.fine("SSDP datagram dropped: " + e);
            }
        }
    }

    /**
     * Handles a received search response or NOTIFY: byebye removes the device; a response or
     * alive refreshes a known device, or reads the description of a new one.
     */
    @Override
    public synchronized void a(org.teleal.cling.c.o.a_2 message) {
        boolean response = message.startLine.startsWith("HTTP/") && message.startLine.contains(" 200");
        boolean notify = message.startLine.startsWith("NOTIFY");
        String usn = message.getHeader("USN");
        if ((!response && !notify) || usn == null) {
            return;
        }
        String udn = usn.contains("::") ? usn.substring(0, usn.indexOf("::")) : usn;
        String nts = message.getHeader("NTS");
        if (notify && "ssdp:byebye".equals(nts)) {
            RemoteDevice device = registry.getRemoteDevice(udn);
            if (device != null) registry.c(device);
            return;
        }
        String location = message.getHeader("LOCATION");
        if ((notify && !"ssdp:alive".equals(nts)) || location == null) {
            return;
        }
        URL url;
        try {
            url = new URL(location);
        } catch (IOException e) {
            return;
        }
        String cacheControl = message.getHeader("CACHE-CONTROL");
        Matcher m = MAX_AGE.matcher(cacheControl != null ? cacheControl : "");
        RemoteDeviceIdentity identity = new RemoteDeviceIdentity(udn, url,
                m.find() ? Integer.parseInt(m.group(1)) : 1800);
        if (registry.a(identity)) {
            return;
        }
        l.a_2 entry = new l.a_2(udn, location);
        if (l.b().b(entry)) {
            return;
        }
        l.b().a(entry);
        executor.execute(new RetrieveRemoteDescriptors(registry, identity));
    }

    @Override
    public org.teleal.cling.d.d_2 a() {
        return null;
    }

    @Override
    public void a(org.teleal.cling.c.o.b_2 message) {
    }

    @Override
    public void a(UpnpStream stream) {
    }

    @Override
    public org.teleal.cling.c.o.d_2 a(org.teleal.cling.c.o.c_2 message) {
        return null;
    }

    @Override
    public List<e_2> a(InetAddress address) {
        return Collections.emptyList();
    }

    @Override
    public void shutdown() {
        running = false;
        socket.close();
    }

    @Override
    public NetworkAddressFactory b() {
        return null;
    }
}
