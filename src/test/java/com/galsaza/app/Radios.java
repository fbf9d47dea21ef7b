package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.StandInBleSpeaker;

/**
 * The phone's radios as the tests and the launcher run them, through Robolectric's shadows (the host's
 * part, like AppHost): the Wi-Fi network the phone is on, Bluetooth LE and location switched on, and the
 * air between the app and a stand-in speaker's BLE side (StandInBleSpeaker): its advertisement handed to
 * the app's running scans, its GATT service offered when the app connects, each frame the app writes
 * handed to the speaker and the speaker's answers sent back as notifications.
 */
public final class Radios {
    private Radios() {}

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone is on this Wi-Fi network (SSID, BSSID, its own address, the network's gateway). */
    public static void joinWifi(String ssid, String bssid, String ip, String gateway) throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        byte[] g = InetAddress.getByName(gateway).getAddress();
        dhcp.gateway = (g[0] & 0xff) | (g[1] & 0xff) << 8 | (g[2] & 0xff) << 16 | (g[3] & 0xff) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        shadowOf(cm).setActiveNetworkInfo(connected);
        // the system's sticky broadcast, which a receiver registered later still gets
        app().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
    }

    /** Bluetooth LE present and on, location on and its permission granted. */
    public static void enableBluetooth() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The speaker's BLE side as a BluetoothDevice: each GATT connection to it reaches the speaker. */
    public static BluetoothDevice bleDevice(StandInBleSpeaker speaker) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(speaker.getAddress());
        shadowOf(device).setName(speaker.getSpeaker().getName());
        shadowOf(device).setGattConnectionInterceptor(gatt -> link(speaker, gatt));
        return device;
    }

    /** The speaker's advertisement reaches every scan the app runs now; false when none runs. */
    public static boolean advertise(StandInBleSpeaker speaker, BluetoothDevice device) {
        return advertise(device, speaker.advertisement());
    }

    /** A device's advertisement data reaches every scan the app runs now; false when none runs. */
    public static boolean advertise(BluetoothDevice device, byte[] advertisement) {
        ArrayList<ScanCallback> scans = new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks());
        for (ScanCallback scan : scans) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device,
                    ScanRecord.parseFromBytes(advertisement), -50, SystemClock.elapsedRealtimeNanos()));
        }
        return !scans.isEmpty();
    }

    /** A new GATT connection: the speaker's service to discover, its frames in and notifications out. */
    private static void link(StandInBleSpeaker speaker, BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(StandInBleSpeaker.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(StandInBleSpeaker.CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(StandInBleSpeaker.DESCRIPTOR_UUID),
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(ch);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(ch);
        Handler main = new Handler(Looper.getMainLooper());
        BluetoothGattCallback appSide = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appSide.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appSide.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                appSide.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue();
                appSide.onCharacteristicWrite(g, c, status);
                for (String answer : speaker.write(frame)) {
                    main.postDelayed(() -> {
                        c.setValue(answer.getBytes(StandardCharsets.UTF_8));
                        appSide.onCharacteristicChanged(g, c);
                    }, 1000);
                }
            }
        });
        // the link comes up once connectGatt has returned its BluetoothGatt to the app
        main.post(() -> shadow.notifyConnection(speaker.getAddress()));
    }
}
