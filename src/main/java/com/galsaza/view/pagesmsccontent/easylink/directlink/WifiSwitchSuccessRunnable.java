/*
 * Runs 3 seconds after the device accepts the router credentials. It starts the Wi-Fi poll with
 * the static linkDevice's uuid and the callback's scan item, and does nothing if linkDevice is
 * null.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import com.data.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

class WifiSwitchSuccessRunnable implements Runnable {
    final WifiSwitchCallback callback;

    WifiSwitchSuccessRunnable(WifiSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        DeviceItem deviceItem = LinkDeviceAddActivity.linkDevice;
        if (deviceItem != null) {
            this.callback.fragment.checkDeviceOnline(deviceItem.uuid, this.callback.item);
        }

    }

}
