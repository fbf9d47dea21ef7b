package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.galsaza.service.PingService;
import config.AppConfig;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import standin.StandInSpeaker;
import standin.StandInSpeakers;

/**
 * The host's part under Robolectric, for the launcher and the tests: starts stand-in speakers, points
 * the app's settings at them, and creates the services the app binds or starts (Robolectric creates
 * neither by itself). HostedApplication calls bindServices() before the app's start-up; call start()
 * after the Application exists and before the main looper runs, and run the looper through waitFor(),
 * which also creates the services the app starts meanwhile.
 */
public final class AppHost {

    public final List<StandInSpeaker> speakers = new ArrayList<>();
    /** The sign-in stand-in (splash page, authorization page, token endpoint) the app's Alexa settings point at. */
    public final standin.SignInServer signIn = new standin.SignInServer("127.0.0.1", 0);
    /** The update server's release-note stand-in (AppConfig.releaseNoteServer); nothing published at start. */
    public final standin.UpdateServer updates = new standin.UpdateServer("127.0.0.1", 0);
    private static final List<ServiceController<?>> services = new ArrayList<>();
    /** The started services that run, by class name; a second start reaches the same instance. */
    private static final java.util.Map<String, ServiceController<?>> started = new java.util.HashMap<>();
    private static int startId;
    /** Between start() and stop(): the host that creates the services the app starts. */
    private static boolean hosting;

    /** Starts the named speakers (none for an empty list) and creates the services the app has started. */
    public static AppHost start(String... names) throws Exception {
        return start(s -> { }, names);
    }

    /** As start(names); configure sets each speaker's state before the app can find it. */
    public static AppHost start(java.util.function.Consumer<StandInSpeaker> configure, String... names) throws Exception {
        AppHost host = new AppHost();
        if (names.length > 0) {
            host.speakers.addAll(StandInSpeakers.start(java.util.Arrays.asList(names), 80));
            host.speakers.forEach(configure);
        }
        host.signIn.start();
        AppConfig.alexaSplashServer = host.signIn.getSplashServer();
        AppConfig.alexaAuthorizeUrl = host.signIn.getAuthorizeUrl();
        AppConfig.alexaTokenUrl = host.signIn.getTokenUrl();
        host.updates.start();
        AppConfig.releaseNoteServer = host.updates.getUrl();
        for (StandInSpeaker s : host.speakers) {
            AppConfig.upnpSearchTargets.add(s.getIp() + ":" + StandInSpeaker.SSDP_PORT);
            host.signIn.registerClient(s.getAlexaClientId(), s.getAlexaClientSecret());
            s.setSignInTokenUrl(host.signIn.getTokenUrl());
        }
        hosting = true;
        startServices();
        return host;
    }

    /** Creates the services the app binds and hands their binders to Robolectric's bindService. */
    static void bindServices(Application app) {
        // A new Application in the same JVM stands for a new process: the app's process-wide registries start empty.
        com.galsaza.service.UpnpDeviceManager.getInstance().clearDevices();
        com.galsaza.service.DeviceStore.getInstance().clear();
        com.galsaza.service.PingThreadRegistry.getInstance().stopAll();
        org.teleal.cling.d.l.b().a();
        com.galsaza.service.SharedMapHolder.sharedMap.clear();
        com.galsaza.service.ipscan.util.IpScanUtil.entities.clear();
        com.galsaza.service.UpnpDeviceManager.deviceItems.clear();
        com.galsaza.service.UpnpDeviceManager.uuidToIp.clear();
        AppConfig.upnpSearchTargets.clear();
        AppConfig.mdnsAddress = "127.0.0.1";
        AppConfig.pingHost = "127.0.0.1";
        // Searches go to the stand-ins only, and the IP scan probes the loopback addresses around them.
        AppConfig.ssdpMulticastGroup = null;
        AppConfig.ipScanAddress = "127.0.0." + (StandInSpeakers.FIRST_HOST - 1);
        bind(app, AndroidUpnpServiceImpl.class);
        bind(app, PingService.class);
    }

    private static void bind(Application app, Class<? extends android.app.Service> cls) {
        ServiceController<? extends android.app.Service> controller = Robolectric.buildService(cls);
        services.add(controller);
        Intent intent = new Intent(app, cls);
        // The binder must be known before create() runs the main looper, which delivers the app's pending bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                controller.get().onBind(intent));
        controller.create();
    }

    /**
     * Does Android's part for the services the app started or stopped since the last call: a new one is created,
     * each gets onStartCommand with the app's own intent, and a stopped one is destroyed. Only while a host runs.
     */
    static void startServices() {
        if (!hosting) {
            return;
        }
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> controller = started.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no service " + name, e);
                }
                started.put(name, controller);
                services.add(controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<?> controller = started.remove(intent.getComponent().getClassName());
            if (controller != null) {
                services.remove(controller);
                controller.destroy();
            }
        }
    }

    /** Stops the app's IP scan and destroys it at once, so that a speaker started next in its range is found by other paths only. */
    public static void stopIpScan() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.stopService(new Intent(app, com.galsaza.service.ipscan.IPScanService.class));
        startServices();
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits until the app holds the speaker with its own controller (as discovery leaves it) and returns its item. */
    public static com.data.model.DeviceItem registered(StandInSpeaker s) throws InterruptedException {
        org.junit.Assert.assertTrue(s.getName() + " registered", waitFor(
                () -> com.galsaza.service.UpnpDeviceManager.getInstance().getDevice(s.getUdn()) != null
                        && com.galsaza.service.PingThreadRegistry.getInstance().get(s.getUdn()) != null, 20000));
        return com.galsaza.service.UpnpDeviceManager.getInstance().getDevice(s.getUdn());
    }

    /** Stops the services, the last created first (the started ones use the bound ones), and the speakers. */
    public void stop() {
        hosting = false;
        for (int i = services.size() - 1; i >= 0; i--) {
            services.get(i).destroy();
        }
        services.clear();
        started.clear();
        StandInSpeakers.stopAll(speakers, new ArrayList<>());
        signIn.stop();
        updates.stop();
    }
}
