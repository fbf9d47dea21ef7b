/*
 * Wraps a caller-supplied list of ServiceInfo, kept by reference, and removes entries by service
 * name under the instance lock. getServices hands back that same shared list.
 */
package com.c.a.c;

import com.c.a.d.ServiceInfo;

import java.util.List;
import java.util.Timer;

/**
 * 服务信息缓存队列
 */
public class ServiceQueue extends Timer {

    private final List<ServiceInfo> services;

    public ServiceQueue(List<ServiceInfo> services) {
        this.services = services;
    }

    /**
     * 按 serviceName 匹配删除
     * @param serviceInfo 服务信息
     * @return 删除的服务信息
     */
    public synchronized ServiceInfo removeMatching(ServiceInfo serviceInfo) {

        if (services == null) return null;

        // 倒着找
        for (int i = services.size() - 1; i >= 0; i--) {
            ServiceInfo i_serviceInfo = services.get(i);
            if (i_serviceInfo == null || i_serviceInfo.getServiceName() == null){
                continue;
            }
            if (i_serviceInfo.getServiceName().equals(serviceInfo.getServiceName())){
                return services.remove(i);
            }
        }
        return null;
    }

    public synchronized List<ServiceInfo> getServices() {
        return services;
    }
}
