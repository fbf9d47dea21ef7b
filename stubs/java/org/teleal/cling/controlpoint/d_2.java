/*
 * Stands in for the missing UPnP library type d_2, the library's SubscriptionCallback: run() sends
 * a GENA SUBSCRIBE to the service's eventSubURL with a CALLBACK on the control point's callback
 * server; each NOTIFY then merges its values into the subscription and calls b(subscription).
 */
package org.teleal.cling.controlpoint;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

import org.teleal.cling.c.n.b_2;
import org.teleal.cling.c.o.i;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;

public abstract class d_2 implements Runnable {
    private final b_2 subscription;
    ControlPoint controlPoint;

    public d_2(Service service) {
        this.subscription = new b_2(service);
    }

    /**
     * Failed: the response (null when none came) or the exception, and a message.
     */
    protected abstract void a(b_2 subscription, i response, Exception exception, String defaultMsg);

    /**
     * An event arrived; the new values are in subscription.e().
     */
    protected abstract void b(b_2 subscription);

    /**
     * Established: the device accepted the subscription.
     */
    protected abstract void a(b_2 subscription);

    /**
     * Ended.
     */
    protected abstract void a(b_2 subscription, org.teleal.cling.c.n.a_2 reason, i response);

    /**
     * Events were missed.
     */
    protected abstract void a(b_2 subscription, int numberOfMissedEvents);

    @Override
    public void run() {
        CallbackServer server = null;
        String path = null;
        i response = null;
        Exception failure = null;
        String startLine = null;
        try {
            server = controlPoint.callbackServer();
            path = server.register(this);
            URL url = subscription.service.eventSubURL;
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(url.getHost(), port), 5000);
                socket.setSoTimeout(10000);
                String callback = "http://" + socket.getLocalAddress().getHostAddress() + ":" + server.getPort() + path;
                OutputStream out = socket.getOutputStream();
                out.write(("SUBSCRIBE " + (url.getFile().isEmpty() ? "/" : url.getFile()) + " HTTP/1.1\r\n"
                        + "HOST: " + url.getHost() + ":" + port + "\r\n"
                        + "CALLBACK: <" + callback + ">\r\n"
                        + "NT: upnp:event\r\n"
                        + "TIMEOUT: Second-1800\r\n"
                        + "Content-Length: 0\r\n\r\n").getBytes("ISO-8859-1"));
                out.flush();
                InputStream in = socket.getInputStream();
                org.teleal.cling.c.o.a_2 head = DatagramProcessorImpl.readHead(in, null);
                startLine = head.startLine;
                String[] status = startLine.split(" ", 3);
                String sid = head.getHeader("SID");
                if (status.length > 1 && status[1].equals("200") && sid != null) {
                    subscription.setSubscriptionId(sid);
                } else {
                    response = new i(status.length > 1 ? Integer.parseInt(status[1]) : 0,
                            status.length > 2 ? status[2] : "");
                }
            }
        } catch (Exception e) {
            failure = e;
        }
        if (failure == null && response == null) {
            a(subscription);
            return;
        }
        if (path != null) server.unregister(path);
        a(subscription, response, failure, "Subscription failed: " + (failure != null ? failure : startLine));
    }

    /**
     * Called by the callback server for each NOTIFY of this subscription.
     */
    void eventReceived(Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            subscription.e().put(e.getKey(), new org.teleal.cling.c.r.a_2(e.getKey(), e.getValue()));
        }
        b(subscription);
    }
}
