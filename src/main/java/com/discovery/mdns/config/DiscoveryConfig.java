package com.discovery.mdns.config;

/**
 * Settings of a ServiceBrowser. The app only builds the defaults and no setting is read, so it has
 * no fields.
 */
public class DiscoveryConfig {

    public static class Builder {

        public DiscoveryConfig build() {
            return new DiscoveryConfig();
        }
    }
}
