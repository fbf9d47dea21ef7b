/*
 * Runs a BLE provisioning flow: it scans for devices whose brand, parsed from the advertisement,
 * contains "linkp", connects to one, and writes a phone-info command and then an SSID/password
 * command to a single characteristic. Scan and GATT callbacks pass work to a private Handler
 * through delayed runnables and three message codes, which chain the steps: connect, discover
 * services after 1 s, enable notifications, request an MTU, then write. Callers set a ScanListener
 * and a SetupListener, call startScan, then call connect with the chosen device and credentials;
 * outcomes come back through the SetupListener. The stages share state through fields such as
 * servicesReady, retryCount, mtuSet and infoSent.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.player.common.logging.debug.DebugLog;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.easylink.core.link.callback.ScanListener;
import com.galsaza.view.pagesmsccontent.easylink.core.link.callback.SetupListener;
import com.galsaza.view.pagesmsccontent.easylink.core.link.model.DeviceInfo;
import com.galsaza.view.pagesmsccontent.easylink.core.link.protocol.CommandUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The annotation only silences API-level lint; startScanInternal and stopScan still check SDK_INT
 * and fall back to the legacy LeScanCallback path.
 */
@TargetApi(21)
public class BleBluetooth {
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt = null;
    private BluetoothGattCharacteristic writeCharacteristic = null;
    /**
     * The last device passed to connect; every retry through connectGatt reuses it, so connect
     * must run before any retry path fires.
     */
    private BluetoothDevice device;
    /**
     * Guards against overlapping scans: startScanInternal returns early while it is true, and only
     * the 10 s timeout clears it, so startScan within that window is ignored even after an
     * explicit stopScan.
     */
    private boolean scanning = false;
    /**
     * Set as soon as the link reports STATE_CONNECTED, before services are discovered; connect and
     * retryConnect skip connectGatt while it is true, and the disconnect handler uses it to tell a
     * failed attempt (retry) from a dropped link (report).
     */
    private boolean servicesReady = false;
    private String ssid;
    private String password;
    private ScanListener scanListener;
    private SetupListener connectionListener;
    private BluetoothLeScanner scanner;
    private BleHandler handler;
    /**
     * Counts disconnects that arrive before any connection succeeds; connect resets it to 0, so
     * each new connect gets the full retry budget.
     */
    private int retryCount = 0;
    /**
     * False while the phone-info write is outstanding and true once the connection-info write has
     * been issued; onCharacteristicWrite reads it to decide whether to chain the second write.
     */
    private boolean infoSent;
    /**
     * Set by a successful onMtuChanged; message 2 clears it before each request and the 3 s
     * timeout checks it.
     */
    private boolean mtuSet = false;

    public BleBluetooth(Context context) {
        // Only the application context is kept, so this object does not hold the caller's
        // Activity; connectGatt passes this context on.
        this.context = context.getApplicationContext();
        this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        // The no-argument Handler binds to the looper of the constructing thread, so construction
        // needs a thread with a Looper, and every posted step below runs on that thread.
        initHandler();
    }

    private List<ScanFilter> buildScanFilters() {
        // An empty filter list matches every advertiser; devices are narrowed afterwards in the
        // scan callbacks by the name and brand check.
        return new ArrayList<>();
    }

    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        return builder.build();
    }

    /**
     * Covers a device that never answers requestMtu: after 3 s, if no successful onMtuChanged has
     * arrived, message 3 is sent anyway and setup continues without a confirmed MTU.
     */
    private void scheduleMtuTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mtuSet) {
                    handler.sendEmptyMessage(3);
                }
            }
        }, 3000);
    }

    private void closeGatt() {
        // Posted rather than run inline so closing is ordered with the delayed connect and retry
        // runnables on the same looper; the gatt field is not cleared and still refers to the
        // closed object afterwards.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    DebugLog.logDebug("BLE-SETUP", "关闭GATT...");
                    gatt.disconnect();
                    gatt.close();
                }
                // close() drops the disconnect callback that would clear it, so a later connect()
                // connects again.
                servicesReady = false;
            }
        });
    }

    private void connectGatt() {
        // Every attempt starts 500 ms after it is requested; after a failed attempt closeGatt runs
        // at once, retryConnect at 1 s and the new connectGatt at about 1.5 s. The returned
        // BluetoothGatt replaces the field that later writes use.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.logDebug("BLE-SETUP", "BleBluetooth To connectGatt");
                gatt = device.connectGatt(context, false, gattCallback);
            }
        }, 500);
    }

    private void initHandler() {
        handler = new BleHandler();
    }

    // Clears the cached GATT services through the hidden refresh() method.
    private void refreshGatt() {
        Method method = null;
        try {
            // Any failure, including a null gatt field or a missing method, lands in the catch and
            // is only logged, so the disconnect handler carries on.
            method = gatt.getClass().getMethod("refresh");
            if (method != null) {
                boolean refresh = (boolean) method.invoke(gatt);
                DebugLog.logDebug("BLE-SETUP", "BleBluetooth refreshGatt: " + refresh);
            }
        } catch (Exception e) {
            DebugLog.logDebug("BLE-SETUP", "BleBluetooth An exception occured while refreshing device");
        }
    }

    private void retryConnect() {
        // Checked again because a connection may have come up during the 1 s delay before this
        // runs.
        if (!servicesReady) {
            DebugLog.logDebug("BLE-SETUP", "BleBluetooth retryConnect");
            connectGatt();
        }
    }

    private void onMtuSetupDone() {
        // Reached through message 3, either after a successful MTU change or from the timeout;
        // writing the phone info starts the two-write exchange.
        if (gatt != null) {
            sendPhoneInfo();
        } else {
            if (connectionListener != null) {
                // On this error the whole handler queue is emptied, which also cancels pending
                // retries, timeouts and discovery runnables; without a listener nothing is
                // cleared.
                connectionListener.onError("连接未打开");
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    private void startScanInternal() {
        if (scanning) return;
        scanning = true;
        DebugLog.logDebug("BLE-SETUP", "BleBluetooth startScan");
        if (Build.VERSION.SDK_INT >= 21) {
            if (scanner == null)
                scanner = bluetoothAdapter.getBluetoothLeScanner();
            // The scanner is fetched once and then reused, so stopScan can only stop a scan after
            // this has run at least once.
            scanner.startScan(buildScanFilters(), buildScanSettings(), scanCallback);
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
        // Every scan ends after 10 s. The timeout clears the flag, stops the scan and posts
        // message 1 so the listener hears onScanStart (the scan-end callback).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanning = false;
                stopScan();
                handler.sendEmptyMessage(1);
            }
        }, 10000);
    }

    private void sendConnectInfo() {
        DebugLog.logDebug("BLE-SETUP", "BleBluetooth BLE传输连接信息");
        infoSent = true;
        // Uses the ssid and password stored by connect; infoSent is set first so the write
        // callback for this command does not chain another write.
        String connectInfo = CommandUtils.buildConfigCommand(ssid, password);
        gatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(connectInfo.getBytes());
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    private void sendPhoneInfo() {
        DebugLog.logDebug("BLE-SETUP", "BleBluetooth BLE传输手机信息");
        // Clearing infoSent marks this as the first write, so its success callback goes on to
        // sendConnectInfo.
        infoSent = false;
        String info = CommandUtils.buildInfoCommand();
        gatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(info.getBytes());
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    public void stopScan() {
        if (Build.VERSION.SDK_INT >= 21) {
            DebugLog.logWarn("BLE-SETUP", "BleBluetooth stopScan mBluetoothLeScanner: " + scanner);
            if (scanner != null && scanCallback != null) {
                // The modern branch does nothing when no scanner exists yet or the adapter is not
                // STATE_ON; the legacy branch calls stopLeScan without these checks.
                if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    scanner.stopScan(scanCallback);
                }
            }
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * The scan keeps running; devices found after this are simply not reported.
     */
    public void clearScanListener() {
        this.scanListener = null;
    }

    public void startScan() {
        startScanInternal();
    }

    public void connect(BluetoothDevice device, String ssid, String pw) {
        DebugLog.logDebug("BLE-SETUP", "BleBluetooth 开始BLE连接");
        this.device = device;
        this.ssid = ssid;
        this.password = pw;
        retryCount = 0;
        // If a connection is already up, only the stored device and credentials change and no new
        // connectGatt is issued.
        if (!servicesReady) {
            DebugLog.logDebug("BLE-SETUP", "BleBluetooth connectGatt 500毫秒后");
            connectGatt();
        }
    }

    public void disconnect() {
        // Pending handler work such as retry runnables or MTU timeouts is not removed here.
        closeGatt();
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // Batched results are only logged and never reach the listener.
            for (ScanResult result : results) {
                DebugLog.logInfo("BLE-SETUP", "onBatchScanResults: " + result.getDevice().getName());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A scan failure is not passed on; the scanning flag stays set until the 10 s timeout
            // clears it and sends message 1.
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null) return;
            String brand = CommandUtils.parseBrandName(result.getScanRecord().getBytes());
            String name = brand;
            DebugLog.logInfo("BLE-SETUP", "WOCAO-BRANDNAME: " + (StringUtils.isEmpty(brand) ? "unknown" : name) + " DEVICE: " + (StringUtils.isEmpty(result.getDevice().getAddress()) ? "unknown" : result.getDevice().getAddress()) + " NAME: " + (StringUtils.isEmpty(result.getDevice().getName()) ? "unknown" : result.getDevice().getName()));
            // A device is reported only when it has a non-empty name and its parsed brand contains
            // "linkp"; nothing removes duplicates, so the same device can be reported on every
            // advertisement.
            if (!StringUtils.isEmpty(result.getDevice().getName()) && !TextUtils.isEmpty(brand) && brand.contains("linkp")) {
                DebugLog.logInfo("BLE-SETUP", "VENDOR-BRANDNAME, NAME: " + (StringUtils.isEmpty(result.getDevice().getName()) ? "unknown" : result.getDevice().getName()));
                if (scanListener != null) {
                    DeviceInfo model = new DeviceInfo(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), brand);
                    scanListener.onDeviceFound(model);
                }
            }
        }
    };

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            DebugLog.logInfo("BLE-SETUP", "发现设备：" + bluetoothDevice.getName());
            String brand = CommandUtils.parseBrandName(scanRecord);
            // Same name and "linkp" rule as onScanResult, used when the legacy scan API runs.
            if (!TextUtils.isEmpty(bluetoothDevice.getName()) && brand.contains("linkp")) {
                if (scanListener != null) {
                    DeviceInfo model = new DeviceInfo(bluetoothDevice, rssi, scanRecord, brand);
                    scanListener.onDeviceFound(model);
                }
            }
        }
    };

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt bluetoothGatt, int status, int newState) {
            DebugLog.logInfo("BLE-SETUP", "BleBluetooth onConnectionStateChange status: " + status + " newState: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                DebugLog.logDebug("BLE-SETUP", "BleBluetooth onConnectionStateChange 启动服务发现成功");
                servicesReady = true;
                // Discovery is started 1 s later on the handler rather than inside this callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logDebug("BLE-SETUP", "启动服务发现:" + bluetoothGatt.discoverServices());
                    }
                }, 1000);
                if (connectionListener != null) {
                    connectionListener.onStop();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                DebugLog.logDebug("BLE-SETUP", "BleBluetooth onConnectionStateChange 启动服务发现失败，连接已断开");
                // Cached services are cleared on every disconnect so the next attempt discovers
                // them again.
                refreshGatt();
                if (!servicesReady) {
                    retryCount++;
                    // Retry trace: disconnects 1 to 5 each close the GATT and reconnect after 1 s
                    // plus connectGatt's 500 ms; the sixth closes it and reports onStart instead.
                    if (retryCount > 5) {
                        closeGatt();
                        if (connectionListener != null) {
                            connectionListener.onStart();
                        }
                    } else {
                        closeGatt();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retryConnect();
                            }
                        }, 1000);
                    }
                } else {
                    // A link that had already connected is not retried; it is closed and reported
                    // through onStart.
                    servicesReady = false;
                    closeGatt();
                    if (connectionListener != null) {
                        connectionListener.onStart();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugLog.logDebug("BLE-SETUP", "BleBluetooth onServicesDiscovered 成功发现服务");
                BluetoothGattService service =
                        gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
                if (service != null) {
                    writeCharacteristic = service.getCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));
                    if (writeCharacteristic == null) {
                        DebugLog.logDebug("BLE-SETUP", "BleBluetooth onServicesDiscovered The write characteristic is null");
                        // Nothing can be written without it, so it is reported like a missing service.
                        if (connectionListener != null) {
                            connectionListener.onFinish();
                        }
                        return;
                    }
                    // Notification is enabled on the outer gatt field rather than on the callback
                    // parameter; both come from the connection opened by connectGatt.
                    BleBluetooth.this.gatt.setCharacteristicNotification(writeCharacteristic, true);
                    List<BluetoothGattDescriptor> descriptors = writeCharacteristic.getDescriptors();
                    // Each descriptor of the characteristic is written with
                    // ENABLE_NOTIFICATION_VALUE inside a single loop.
                    for (BluetoothGattDescriptor descriptor : descriptors) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        BleBluetooth.this.gatt.writeDescriptor(descriptor);
                    }
                    // onDescriptorWrite is not overridden, so the MTU step (message 2) follows
                    // after this fixed 3 s delay instead.
                    handler.sendEmptyMessageDelayed(2, 3000);
                } else {
                    DebugLog.logDebug("BLE-SETUP", "BleBluetooth onServicesDiscovered The special service is null");
                    connectionListener.onFinish();
                }
            } else {
                DebugLog.logDebug("BLE-SETUP", "BleBluetooth onServicesDiscovered 服务发现失败，错误码为:" + status);
                // A failed discovery ends setup with onError; the handler queue is cleared only
                // when a listener is set.
                if (connectionListener != null) {
                    connectionListener.onError("服务发现失败");
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Reads only log their value; nothing in the flow depends on them.
                DebugLog.logDebug("BLE-SETUP", "BleBluetooth onCharacteristicRead BLE读取成功" + characteristic.getValue() + " " + new String(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugLog.logDebug("BLE-SETUP", "BleBluetooth onCharacteristicWrite BLE传输手机信息成功 " + new String(characteristic.getValue()));
                // The phone info goes first; the connection info follows once it is written.
                if (!infoSent) {
                    sendConnectInfo();
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String data = new String(characteristic.getValue());
            DebugLog.logDebug("BLE-SETUP", "BleBluetooth onCharacteristicChanged, data:" + data);
            // A reply starting with the DHCP-OK prefix ends setup with onSuccess and clears
            // pending handler work; any other reply, an empty one included, is passed to onResult.
            if (!TextUtils.isEmpty(data) && data.startsWith("LP0.1:NETRES:DHCPOK:IP")) {
                if (connectionListener != null) {
                    connectionListener.onSuccess(CommandUtils.parseResponse(data));
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            } else {
                if (connectionListener != null) {
                    connectionListener.onResult(CommandUtils.parseResponse(data));
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            DebugLog.logDebug("BLE-SETUP", "BleBluetooth onMtuChanged  , status:" + status + " mtu: " + mtu);
            // On success, message 3 follows 2 s later; the timeout scheduled by message 2 sends
            // its own message 3 only while mtuSet is still false.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtuSet = true;
                handler.sendEmptyMessageDelayed(3, 2000);
            } else {
                if (connectionListener != null) {
                    connectionListener.onError("MtuChanged");
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }
        }
    };

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public void setSetupListener(SetupListener listener) {
        // Only one setup listener is held; setting it replaces the previous one, and every
        // connection-stage callback goes to it.
        this.connectionListener = listener;
    }

    private class BleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 1 means the 10 s scan ended, 2 starts the MTU request, 3 means the
            // MTU step is done and writing can begin.
            switch (msg.what) {
                case 1://扫描完成
                    DebugLog.logDebug("BLE-SETUP", "BleBluetooth BLE扫描完成");
                    if (scanListener != null) {
                        scanListener.onScanStart();
                    }
                    break;
                case 2:
                    // Notifications are enabled; request a larger MTU
                    mtuSet = false;
                    if (gatt != null) {
                        gatt.requestMtu(200);
                    }
                    // The timeout is scheduled even when gatt is null, so message 3 still follows
                    // and onMtuSetupDone reports the missing connection through onError.
                    scheduleMtuTimeout();
                    break;
                case 3:
                    DebugLog.logDebug("BLE-SETUP", "BleBluetooth MTU设置完成");
                    onMtuSetupDone();
                    break;
            }
        }
    }
}
