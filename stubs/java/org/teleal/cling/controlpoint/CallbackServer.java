/*
 * Part of the stand-in for the missing UPnP library (its GENA event server): a small HTTP server on
 * an ephemeral port of every local address. Each subscription gets a path ("/1", "/2", ...) in
 * its CALLBACK; a NOTIFY to that path is answered 200, its e:propertyset/e:property/* values are
 * read (name to text) and handed to the subscription, one NOTIFY after the other.
 */
package org.teleal.cling.controlpoint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves GENA NOTIFY requests on one daemon thread: each connection is read, answered and closed
 * before the parsed values go to the callback registered for its path, and close stops the loop by
 * making accept throw.
 */
class CallbackServer implements Runnable {
    private static final Logger log = Logger.getLogger(CallbackServer.class.getName());

    private final ServerSocket serverSocket;
    private final Map<String, d_2> callbacks = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger();

    CallbackServer() throws IOException {
        serverSocket = new ServerSocket(0);
        Thread thread = new Thread(this, "upnp-gena");
        thread.setDaemon(true);
        thread.start();
    }

    int getPort() {
        return serverSocket.getLocalPort();
    }

    String register(d_2 callback) {
        String path = "/" + next.incrementAndGet();
        callbacks.put(path, callback);
        return path;
    }

    void unregister(String path) {
        callbacks.remove(path);
    }

    @Override
    public void run() {
        while (true) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            d_2 callback = null;
            Map<String, String> values = null;
            try {
                socket.setSoTimeout(10000);
                InputStream in = socket.getInputStream();
                org.teleal.cling.c.o.a_2 head = DatagramProcessorImpl.readHead(in, socket.getInetAddress());
                String[] request = head.startLine.split(" ");
                String length = head.getHeader("CONTENT-LENGTH");
                byte[] body = new byte[length != null ? Integer.parseInt(length) : 0];
                new DataInputStream(in).readFully(body);
                if (request[0].equals("NOTIFY") && request.length > 1) {
                    // The subscription is found by the request path alone. The SID, NT, NTS and
                    // SEQ headers are not checked here, whereas UPnP has a subscriber answer 412
                    // to a NOTIFY whose SID it does not know.
                    callback = callbacks.get(request[1]);
                    values = readProperties(body);
                }
                socket.getOutputStream().write(((callback != null
                        ? "HTTP/1.1 200 OK" : "HTTP/1.1 412 Precondition Failed")
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            } catch (Exception e) {
                log.fine("GENA request dropped: " + e);
                callback = null;
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            if (callback != null) {
                try {
                    callback.eventReceived(values);
                } catch (RuntimeException e) {
                    log.warning("GENA event handler failed: " + e);
                }
            }
        }
    }

    private static Map<String, String> readProperties(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList properties = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                .getElementsByTagNameNS("*", "property");
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < properties.getLength(); i++) {
            for (Node n = properties.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) values.put(n.getLocalName(), n.getTextContent());
            }
        }
        return values;
    }

    void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }
}
