/*
 * Process-wide map of ServiceInfo keyed by a string, used through static methods that all lock on
 * the class object, so puts, removals, clears and reads never interleave.
 */
package com.c.a.c;

import com.c.a.d.ServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 服务缓存
 */
public class ServiceCache {


    private static Map<String, ServiceInfo> cache = new HashMap<>();

    public static void put(String text,ServiceInfo lancpServiceInfo) {
        synchronized (ServiceCache.class) {
            cache.put(text,lancpServiceInfo);
        }
    }

    /**
     * Builds a new list while holding the lock, so later cache changes don't alter it; the order
     * follows HashMap iteration and is unspecified.
     */
    public static List<ServiceInfo> getAll() {
        synchronized (ServiceCache.class) {
            Set<Map.Entry<String, ServiceInfo>> entries = cache.entrySet();
            List<ServiceInfo> serviceInfos = new ArrayList<>();
            for (Map.Entry<String, ServiceInfo> entry : entries) {
                serviceInfos.add(entry.getValue());
            }
            return serviceInfos;
        }
    }

    public static void remove(String text){
        synchronized (ServiceCache.class) {
            cache.remove(text);
        }
    }


    public static void clear() {
        synchronized (ServiceCache.class) {
            cache.clear();
        }
    }

}
