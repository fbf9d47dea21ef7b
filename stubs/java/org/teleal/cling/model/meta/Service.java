/*
 * Stands in for the missing UPnP library type Service: one service of a description, with the URLs
 * its actions are posted to and its events are subscribed at.
 */
package org.teleal.cling.model.meta;

import java.net.URL;

public class Service {
    public final String serviceType;
    public final String serviceId;
    public final URL controlURL;
    public final URL eventSubURL;

    public Service(String serviceType, String serviceId, URL controlURL, URL eventSubURL) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.controlURL = controlURL;
        this.eventSubURL = eventSubURL;
    }

    /**
     * The action of that name. The service description is not fetched, so any name is accepted.
     */
    public Action a(String name) {
        return new Action(name, this);
    }

    @Override
    public String toString() {
        return "(Service) " + serviceId;
    }
}
