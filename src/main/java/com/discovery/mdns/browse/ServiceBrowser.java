package com.discovery.mdns.browse;

import android.content.Context;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;

import com.app.core.net.ServiceListener;
import com.app.core.util.Logger2;
import com.c.a.c.ServiceCache;
import com.c.a.d.ServiceInfo;
import com.discovery.mdns.config.DiscoveryConfig;
import com.galsaza.utils.NetworkAddresses;

import config.AppConfig;

/**
 * Browses one DNS-SD service type with JmDNS and reports its instances to the ServiceListener:
 * onAdded when an instance first resolves, onUpdated when it resolves again, onRemoved with the
 * last resolved record when it leaves. JmDNS is opened, called and closed on one background
 * thread, and the listener is called on that thread too.
 */
public class ServiceBrowser {

    private static final String TAG = "ServiceBrowser";

    private final Context context;
    private final ServiceListener listener;
    /** Daemon, like JmDNS's own threads, so browsing never keeps the process alive. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private DiscoveryConfig config;
    /** Fully qualified type, set by startDiscovery; null until then. */
    private String serviceType;
    /** Open while browsing; touched only on the executor thread. */
    private JmDNS jmdns;

    public ServiceBrowser(Context context, ServiceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setConfig(DiscoveryConfig config) {
        this.config = config;
    }

    /**
     * Sends the library's log lines to the given listener.
     */
    public void setLogListener(Logger2.LogListener logListener) {
        Logger2.setLogListener(logListener);
    }

    /**
     * Starts browsing. A type without a domain, such as "_linkplay._tcp", is browsed in "local.".
     */
    public void startDiscovery(String serviceType) {
        this.serviceType = serviceType.endsWith(".") ? serviceType : serviceType + ".local.";
        executor.execute(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    /**
     * Stops browsing while the app is in the background; resume starts it again.
     */
    public void pause() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    public void resume() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    /**
     * Stops browsing and forgets the services seen.
     */
    public void release() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                close();
                ServiceCache.clear();
            }
        });
    }

    private void open() {
        if (serviceType == null || jmdns != null) {
            return;
        }
        try {
            jmdns = JmDNS.create(bindAddress());
            jmdns.addServiceListener(serviceType, browseListener);
            Logger2.log(TAG, "browsing " + serviceType + " on " + jmdns.getInetAddress());
        } catch (IOException e) {
            Logger2.log(TAG, "browse " + serviceType + " failed: " + e);
        }
    }

    private void close() {
        if (jmdns == null) {
            return;
        }
        try {
            jmdns.close();
        } catch (IOException e) {
            Logger2.log(TAG, "close failed: " + e);
        }
        jmdns = null;
    }

    /**
     * AppConfig.mdnsAddress when set, else the Wi-Fi address, else this host's address, else
     * loopback.
     */
    private InetAddress bindAddress() throws UnknownHostException {
        if (AppConfig.mdnsAddress != null) {
            return InetAddress.getByName(AppConfig.mdnsAddress);
        }
        String wifiIp = NetworkAddresses.getIpAddress(context);
        if (!"0.0.0.0".equals(wifiIp)) {
            return InetAddress.getByName(wifiIp);
        }
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /**
     * JmDNS calls these on its own threads; each hands the work to the executor.
     */
    private final javax.jmdns.ServiceListener browseListener = new javax.jmdns.ServiceListener() {

        @Override
        public void serviceAdded(final ServiceEvent event) {
            // JmDNS calls serviceResolved next by itself when the announcement carried the SRV,
            // TXT and address records; else they are asked for.
            if (event.getInfo().hasData()) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (jmdns != null) {
                        jmdns.requestServiceInfo(event.getType(), event.getName(), 1);
                    }
                }
            });
        }

        @Override
        public void serviceResolved(final ServiceEvent event) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    resolved(event.getName(), event.getInfo());
                }
            });
        }

        @Override
        public void serviceRemoved(final ServiceEvent event) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    removed(event.getName());
                }
            });
        }
    };

    /**
     * Fills the record from the resolved SRV, TXT and address records. JmDNS gives no DNS-SD flags,
     * interface index or record TTL, so those stay 0; the uuid is the TXT key "uuid".
     */
    private void resolved(String name, javax.jmdns.ServiceInfo info) {
        Map<String, String> txtRecord = new HashMap<>();
        Enumeration<String> keys = info.getPropertyNames();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            txtRecord.put(key, info.getPropertyString(key));
        }
        // JmDNS may report an instance before its TXT record is in; it reports it again after.
        if (txtRecord.isEmpty()) {
            return;
        }
        Inet4Address[] ipv4 = info.getInet4Addresses();
        ServiceInfo serviceInfo = new ServiceInfo.Builder(0, 0, name, info.getType(), info.getDomain())
                .setFullName(info.getQualifiedName())
                .setHostName(info.getServer())
                .setPort(info.getPort())
                .setTxtRecord(txtRecord)
                .setIp(ipv4.length > 0 ? ipv4[0].getHostAddress() : info.getHostAddress())
                .setUuid(txtRecord.get("uuid"))
                .setTime(new Date())
                .build();
        boolean known = cached(name) != null;
        ServiceCache.put(name, serviceInfo);
        Logger2.log(TAG, (known ? "updated " : "added ") + serviceInfo);
        if (known) {
            listener.onUpdated(serviceInfo);
        } else {
            listener.onAdded(serviceInfo);
        }
    }

    private void removed(String name) {
        ServiceInfo last = cached(name);
        if (last == null) {
            return;
        }
        ServiceCache.remove(name);
        Logger2.log(TAG, "removed " + last);
        listener.onRemoved(last);
    }

    private static ServiceInfo cached(String name) {
        for (ServiceInfo serviceInfo : ServiceCache.getAll()) {
            if (name.equals(serviceInfo.getServiceName())) {
                return serviceInfo;
            }
        }
        return null;
    }
}
