/*
 * Stands in for the missing UPnP library type RemoteDeviceIdentity: UDN, description URL and
 * max-age of a discovered device, plus the time it was last seen. toString ends with
 * "Descriptor: &lt;url&gt;", which callers cut the URL from.
 */
package org.teleal.cling.model.meta;

import java.net.URL;

public class RemoteDeviceIdentity extends DeviceIdentity {
    public final URL descriptorURL;
    public volatile int maxAgeSeconds;
    public volatile long lastSeen = System.currentTimeMillis();

    public RemoteDeviceIdentity(String udn, URL descriptorURL, int maxAgeSeconds) {
        super(udn);
        this.descriptorURL = descriptorURL;
        this.maxAgeSeconds = maxAgeSeconds;
    }

    /**
     * True when max-age has passed since the device was last seen.
     */
    public boolean isExpired(long now) {
        return now - lastSeen > maxAgeSeconds * 1000L;
    }

    @Override
    public String toString() {
        return super.toString() + ", Descriptor: " + descriptorURL;
    }
}
