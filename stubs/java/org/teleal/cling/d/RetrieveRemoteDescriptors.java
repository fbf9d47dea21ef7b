/*
 * Stands in for the missing UPnP library's RetrieveRemoteDescriptors protocol: fetches a discovered
 * device's description (HTTP GET of its LOCATION), reads the device, its services and its embedded
 * devices, and adds it to the registry. Service descriptions are not fetched. On failure the
 * listeners are told, and the UDN is forgotten so a later announcement tries again.
 */
package org.teleal.cling.d;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unlike the library's protocol, which returns early when the same description URL is already
 * being retrieved or the registry already knows the UDN, this stub makes neither check: each run
 * fetches the description again and addDevice replaces any known device with that UDN.
 */
public class RetrieveRemoteDescriptors implements Runnable {
    private final Registry registry;
    private final RemoteDeviceIdentity identity;

    public RetrieveRemoteDescriptors(Registry registry, RemoteDeviceIdentity identity) {
        this.registry = registry;
        this.identity = identity;
    }

    @Override
    public void run() {
        RemoteDevice device;
        try {
            HttpURLConnection c = (HttpURLConnection) identity.descriptorURL.openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() != 200) {
                throw new IOException("Description answer " + c.getResponseCode() + " " + c.getResponseMessage());
            }
            Element root;
            try (InputStream in = c.getInputStream()) {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            }
            String base = text(root, "URLBase");
            device = readDevice(child(root, "device"), base != null ? new URL(base) : identity.descriptorURL, true);
        } catch (Exception e) {
            l.b().b(identity.b());
            registry.discoveryFailed(new RemoteDevice(identity, null), e);
            return;
        }
        registry.addDevice(device);
    }

    private RemoteDevice readDevice(Element e, URL base, boolean root) throws IOException {
        if (e == null) {
            throw new IOException("No device element");
        }
        String udn = text(e, "UDN");
        RemoteDeviceIdentity id = root && udn == null ? identity
                : new RemoteDeviceIdentity(udn, identity.descriptorURL, identity.maxAgeSeconds);
        RemoteDevice device = new RemoteDevice(id, new DeviceType(text(e, "deviceType")));
        Element list = child(e, "serviceList");
        for (Node n = list != null ? list.getFirstChild() : null; n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "service".equals(n.getNodeName())) {
                Element s = (Element) n;
                device.services.add(new Service(text(s, "serviceType"), text(s, "serviceId"),
                        resolve(base, text(s, "controlURL")), resolve(base, text(s, "eventSubURL"))));
            }
        }
        list = child(e, "deviceList");
        for (Node n = list != null ? list.getFirstChild() : null; n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "device".equals(n.getNodeName())) {
                device.embedded.add(readDevice((Element) n, base, false));
            }
        }
        return device;
    }

    private static URL resolve(URL base, String spec) throws IOException {
        return spec == null ? null : new URL(base, spec);
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) return (Element) n;
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }
}
