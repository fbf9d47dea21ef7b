/*
 * Callback contract reporting ServiceInfo entries as they are added, removed, or updated.
 */
package com.app.core.net;

import com.c.a.d.ServiceInfo;

public interface ServiceListener {

    /**
     * 服务信息回调
     */
    void onAdded(final ServiceInfo serviceInfo);

    void onRemoved(final ServiceInfo serviceInfo);

    void onUpdated(final ServiceInfo serviceInfo);
}
