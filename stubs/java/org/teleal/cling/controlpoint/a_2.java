/*
 * Stands in for the missing UPnP library type a_2, the library's ActionCallback: run() invokes the
 * action by SOAP (POST to the service's controlURL) and then calls the success a(invocation) with
 * the outputs filled in, or the failure b(invocation, response).
 */
package org.teleal.cling.controlpoint;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.c.o.i;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("rawtypes")
public abstract class a_2 implements Runnable {
    private final d_2 invocation;

    protected a_2(d_2 invocation) {
        this.invocation = invocation;
    }

    /**
     * The invocation (inputs, then outputs).
     */
    public d_2 a() {
        return invocation;
    }

    /**
     * Success; the outputs are in invocation.c().
     */
    public abstract void a(d_2 invocation);

    /**
     * Failure, with the device's response (null when none came) and a message.
     */
    public abstract void a(d_2 invocation, i response, String defaultMsg);

    /**
     * Failure: builds the message from the response, or from the invocation's failure when there
     * was no response, and calls a(invocation, response, message).
     */
    protected void b(d_2 invocation, i response) {
        a(invocation, response, response != null ? "Error: " + response : invocation.failure);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        Action action = invocation.action;
        Service service = action.service;
        i response = null;
        boolean success = false;
        try {
            StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                    + "<u:" + action.name + " xmlns:u=\"" + service.serviceType + "\">");
            for (Object o : invocation.inputs.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                body.append('<').append(e.getKey()).append('>').append(escape(String.valueOf(e.getValue())))
                        .append("</").append(e.getKey()).append('>');
            }
            body.append("</u:").append(action.name).append("></s:Body></s:Envelope>");

            HttpURLConnection c = (HttpURLConnection) service.controlURL.openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            c.setRequestProperty("SOAPACTION", "\"" + service.serviceType + "#" + action.name + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = c.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                NodeList found;
                try (InputStream in = c.getInputStream()) {
                    found = factory.newDocumentBuilder().parse(in)
                            .getElementsByTagNameNS("*", action.name + "Response");
                }
                if (found.getLength() == 0) {
                    invocation.failure = "Error: no " + action.name + "Response in the answer";
                } else {
                    for (Node n = found.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element) invocation.c().put(n.getLocalName(), n.getTextContent());
                    }
                    success = true;
                }
            } else {
                response = new i(code, c.getResponseMessage());
            }
        } catch (Exception e) {
            invocation.failure = "Error: " + e;
        }
        if (success) {
            a(invocation);
        } else {
            b(invocation, response);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
