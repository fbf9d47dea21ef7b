/*
 * Receives a single callback carrying the resolved ServiceInfo for a service.
 */
package com.app.core.net;

import com.c.a.d.ServiceInfo;

public interface ResolveListener {
    /**
     * 服务信息回调
     */
    void onResolved(ServiceInfo serviceInfo);
}
