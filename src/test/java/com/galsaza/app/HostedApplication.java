package com.galsaza.app;

/**
 * WAApplication as the tests and the launcher run it (robolectric.properties names it): before the app's own
 * start-up it does the host's part that Robolectric leaves out, creating the services the app binds.
 */
public class HostedApplication extends WAApplication {

    @Override
    public void onCreate() {
        AppHost.bindServices(this);
        super.onCreate();
    }
}
