/*
 * Thin facade over BleBluetooth for setting up a device. startScan registers a ScanListener and
 * then scans. connect registers a SetupListener and then connects with the SSID and password.
 * close disconnects.
 */
package com.galsaza.view.pagesmsccontent.easylink.core.link.protocol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.galsaza.view.pagesmsccontent.easylink.ble.BleBluetooth;
import com.galsaza.view.pagesmsccontent.easylink.core.link.callback.ScanListener;
import com.galsaza.view.pagesmsccontent.easylink.core.link.callback.SetupListener;

public class EasyLinkService {
    private BleBluetooth manager;

    public EasyLinkService(Context context) {
        context.getApplicationContext();
        manager = new BleBluetooth(context);
    }

    public void startScan(final ScanListener listener) {
        manager.setScanListener(listener);
        manager.startScan();
    }

    /**
     * Only detaches the scan listener; stop is what stops the scan itself.
     */
    public void cancel() {
        manager.clearScanListener();
    }

    public void stop() {
        manager.stopScan();
    }

    public void connect(final BluetoothDevice device, String ssid, String pwd, SetupListener listener) {
        manager.setSetupListener(listener);
        manager.connect(device, ssid, pwd);
    }

    public void close() {
        manager.disconnect();
    }
}
