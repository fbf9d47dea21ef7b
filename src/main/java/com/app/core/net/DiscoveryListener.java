/*
 * Callback contract for one discovery run: start, each found client, errors with a code, and lost
 * services by string.
 */
package com.app.core.net;

public interface DiscoveryListener {

    /**
     * 开启搜索发现服务
     *
     */
    void onStart();

    /**
     * 服务信息回调
     *
     */
    void onServiceFound(UartClient serviceInfo);

    /**
     * 错误回调
     *
     */
    void onError(Exception error, int errorCode);

    /**
     * 服务消失回调
     *
     */
    void onServiceLost(String serviceInfo);
}
