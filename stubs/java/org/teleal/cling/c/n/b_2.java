/*
 * Stands in for the missing UPnP library type b_2, the library's GENASubscription: the service
 * subscribed to, the subscription id the device gave, and the last value of each evented state
 * variable.
 */
package org.teleal.cling.c.n;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.model.meta.Service;

public class b_2 {
    public final Service service;
    private volatile String sid;
    private final Map<String, org.teleal.cling.c.r.a_2> values = new ConcurrentHashMap<>();

    public b_2(Service service) {
        this.service = service;
    }

    public void setSubscriptionId(String sid) {
        this.sid = sid;
    }

    /**
     * The subscription id (SID).
     */
    public String h() {
        return sid;
    }

    /**
     * The current values, by state variable name.
     */
    public Map<String, org.teleal.cling.c.r.a_2> e() {
        return values;
    }
}
