/*
 * Callbacks a scan reports through: scanning started, and a found device delivered as a
 * DeviceInfo.
 */
package com.galsaza.view.pagesmsccontent.easylink.core.link.callback;

import com.galsaza.view.pagesmsccontent.easylink.core.link.model.DeviceInfo;

public interface ScanListener {
    void onScanStart();

    void onDeviceFound(final DeviceInfo deviceInfo);
}
