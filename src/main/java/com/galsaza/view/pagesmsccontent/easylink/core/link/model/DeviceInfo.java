/*
 * Pairs a Bluetooth device with a name; of the constructor's arguments only the device and the
 * final name string are stored, and the getters return them unchanged.
 */
package com.galsaza.view.pagesmsccontent.easylink.core.link.model;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo {
    private BluetoothDevice device;
    private String name;

    public DeviceInfo(BluetoothDevice result, int rssi, byte[] scanRecord, String sZeroConfName) {
        this.device = result;
        this.name = sZeroConfName;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public void setEnabled(boolean enabled) {
    }
}
