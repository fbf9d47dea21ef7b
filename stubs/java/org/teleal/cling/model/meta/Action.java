/*
 * Stands in for the missing UPnP library type Action: a named action of a service.
 */
package org.teleal.cling.model.meta;

public class Action {
    public final String name;
    public final Service service;

    public Action(String name, Service service) {
        this.name = name;
        this.service = service;
    }
}
