/*
 * Lists nearby Bluetooth LE devices for the setup flow and hands the chosen one to the password
 * step. Each resume arms a two-second timer. When it finishes, location services and the
 * fine-location permission are checked, then Bluetooth is initialised, the user is asked to enable
 * it if it is off, and a scan starts through EasyLinkService. Found devices are de-duplicated by
 * MAC address into the list adapter. Each scan callback clears the scanning flag and posts message
 * 1, whose handler starts the next scan, so scanning repeats until onPause tears the scanner down.
 * The static LinkDeviceAddActivity.autoStart flag is set on resume and cleared after
 * initialisation, which keeps Bluetooth setup to one run per resume.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.h.ui.dialog.LinkOkNewDialog;
import com.galsaza.Harman.R;
import com.galsaza.view.customview.RefreshLayout;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.step.ble.adapter.BleDeviceAdapter;
import com.galsaza.view.pagesmsccontent.easylink.core.link.callback.ScanListener;
import com.galsaza.view.pagesmsccontent.easylink.core.link.model.DeviceInfo;
import com.galsaza.view.pagesmsccontent.easylink.core.link.protocol.EasyLinkService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BleDeviceListFragment extends EasyLinkStepFragment {
   private View rootView;
   private EasyLinkService bleScanner;
   private BluetoothAdapter bluetoothAdapter;
   private BleDeviceAdapter deviceAdapter;
   /**
    * Addresses already listed, keyed by MAC; used to drop repeat scan results so each device
    * appears once, and cleared when a device is chosen.
    */
   private ConcurrentHashMap<String, DeviceInfo> devicesByAddress;
   /**
    * Guard against overlapping scans: startScan does nothing while this is true; it is reset by
    * the scan callback and in onResume.
    */
   private boolean scanning = false;
   private ListView deviceList;
   private ScanTimer scanTimer;
   /**
    * Receives message 1 from the scan callback and runs the delayed rescan posted by
    * pull-to-refresh; its queue is emptied in onDestroy.
    */
   private RefreshHandler handler = new BleDeviceListFragment.RefreshHandler();
   public RefreshLayout refreshLayout;
   private boolean refreshing;
   /**
    * Limits the location permission request to at most once per fragment instance, although each
    * resume's timer can reach checkLocationPermission again.
    */
   private boolean permissionRequested;
   private ScanListener scanCallback = new ScanListener() {
      @Override
      public void onScanStart() {
         // Called when a scan ends (10 s after it started): clears both flags and posts message 1.
         BleDeviceListFragment.this.refreshing = false;
         BleDeviceListFragment.this.scanning = false;
         // Hand off to the handler so the spinner is reset and the next scan is started from the
         // handler rather than inside this callback.
         BleDeviceListFragment.this.handler.sendEmptyMessage(1);
      }

      @Override
      public void onDeviceFound(DeviceInfo deviceInfo) {
         String address = deviceInfo.getDevice().getAddress();
         // Example: when two results for the same address arrive, the first is appended and the
         // second is skipped, so notifyDataSetChanged runs only for new entries.
         if (!BleDeviceListFragment.this.devicesByAddress.containsKey(address)) {
            // Writes straight into the adapter's own list before notifying, which keeps the map
            // and the adapter list in step.
            BleDeviceListFragment.this.deviceAdapter.getDevices().add(deviceInfo);
            BleDeviceListFragment.this.devicesByAddress.put(address, deviceInfo);
            BleDeviceListFragment.this.deviceAdapter.notifyDataSetChanged();
         }

      }
   };

   public BleDeviceListFragment() {
      this.devicesByAddress = new ConcurrentHashMap<>();
   }

   private void initBluetooth() {
      // Without BLE hardware setup stops here with a failure toast; below API 21 it stops silently
      // and no scanner is created.
      if (!this.getActivity().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
         Toast.makeText(this.getActivity(), this.getString(R.string.global_Failed), Toast.LENGTH_SHORT).show();
         return;
      } else if (Build.VERSION.SDK_INT < 21) {
         return;
      }

      // The scanner is rebuilt here after onPause has nulled it, so a resumed fragment gets a
      // fresh EasyLinkService.
      if (this.bleScanner == null) {
         this.bleScanner = new EasyLinkService(this.getActivity());
      }

      if (this.getActivity() == null) {
         return;
      }

      BluetoothManager bluetoothManager = (BluetoothManager)this.getActivity().getSystemService("bluetooth");
      this.bluetoothAdapter = bluetoothManager.getAdapter();
      if (this.bluetoothAdapter == null) {
         Toast.makeText(this.getActivity(), this.getString(R.string.global_Failed), Toast.LENGTH_SHORT).show();
      } else {
         this.requestBluetoothOrScan();
      }
   }

   private void requestBluetoothOrScan() {
      BluetoothAdapter adapter = this.bluetoothAdapter;
      if (adapter != null) {
         if (!adapter.isEnabled()) {
            // Bluetooth is off, so the system is asked to enable it; the answer comes back to
            // onActivityResult under request code 1, which then starts the scan or leaves the
            // page.
            Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            this.startActivityForResult(enableIntent, 1);
         } else {
            this.startScan(true);
         }
      }

   }

   /**
    * Stops the pending start timer and drops it, so startScanTimer builds a new one next time.
    */
   private void cancelTimer() {
      CountDownTimer timer = this.scanTimer;
      if (timer != null) {
         timer.cancel();
         this.scanTimer = null;
      }

   }

   private void checkLocationPermission() {
      if (Build.VERSION.SDK_INT >= 23) {
         if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            // Asked only once: if the user denies, later timer finishes do nothing here for this
            // fragment instance.
            if (!this.permissionRequested) {
               this.permissionRequested = true;
               ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION");
               // Request code 1 routes the answer to onRequestPermissionsResult; the Bluetooth
               // enable request also uses code 1, but its answer arrives through onActivityResult
               // instead.
               ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
            }
         } else if (this.getActivity() != null && LinkDeviceAddActivity.autoStart) {
            this.initBluetooth();
            LinkDeviceAddActivity.autoStart = false;
         }

      } else {
         // Before API 23 location permission is granted at install time, so only the autoStart
         // gate applies.
         if (this.getActivity() != null && LinkDeviceAddActivity.autoStart) {
            this.initBluetooth();
            LinkDeviceAddActivity.autoStart = false;
         }

      }
   }

   /**
    * Entry point from the scan timer: location must be switched on before the permission check,
    * otherwise the user is asked to turn it on.
    */
   private void onLocationChecked(Context context) {
      if (this.getActivity() == null) {
         return;
      }

      if (this.isLocationAvailable(context)) {
         this.checkLocationPermission();
      } else {
         this.showGpsDialog();
      }

   }

   private void startScan(boolean firstScan) {
      // Ignored while a scan is running or while Bluetooth is off; a scan only begins when the
      // adapter is enabled and a scanner exists.
      if (!this.scanning) {
         BluetoothAdapter adapter = this.bluetoothAdapter;
         if (adapter != null && adapter.isEnabled()) {
            this.scanning = true;
            EasyLinkService scanner = this.bleScanner;
            if (scanner != null) {
               scanner.startScan(this.scanCallback);
            }
         }
      }
   }

   private boolean isGpsEnabled(Context context) {
      if (this.getActivity() == null) {
         return false;
      } else {
         LocationManager locationManager = (LocationManager)context.getSystemService("location");
         return locationManager.isProviderEnabled("gps");
      }
   }

   /**
    * Restarts a pending timer from its full two seconds, or creates one that fires once after 2000
    * ms; onTick does nothing, so only onFinish matters.
    */
   private void startScanTimer() {
      CountDownTimer timer = this.scanTimer;
      if (timer != null) {
         timer.cancel();
         this.scanTimer.start();
      } else {
         this.scanTimer = this.new ScanTimer(2000L, 1000L);
         this.scanTimer.start();
      }

   }

   /**
    * Treats location as available unless a GPS provider exists and is off. Example: no
    * LocationManager, a null provider list, or a list without gps all return true; a list that
    * contains gps returns isProviderEnabled for gps.
    */
   public boolean isLocationAvailable(Context context) {
      LocationManager locationManager = (LocationManager)context.getApplicationContext().getSystemService("location");
      if (locationManager == null) {
         return true;
      } else {
         List<String> providers = locationManager.getAllProviders();
         if (providers == null) {
            return true;
         } else {
            boolean hasGps = providers.contains("gps");
            boolean enabled = true;
            if (hasGps) {
               enabled = locationManager.isProviderEnabled("gps");
            }

            return enabled;
         }
      }
   }

   public void initViews() {
      this.refreshLayout = (RefreshLayout)this.rootView.findViewById(R.id.swipe_layout);
      this.deviceList = (ListView)this.rootView.findViewById(R.id.list_view);
      // The adapter starts on an empty list; onDeviceFound appends to that same list.
      this.deviceAdapter = new BleDeviceAdapter(this.getActivity(), new ArrayList<>());
      this.deviceList.setAdapter(this.deviceAdapter);
      this.setTitleText(this.rootView, this.getString(R.string.harman_ble_list_title));
   }

   /**
    * Asks the user to turn on location: onConfirm leaves this step through onPrevClick, while
    * onCancel opens the location settings with request code 1259 so that onActivityResult
    * re-checks GPS on return.
    */
   public void showGpsDialog() {
      LinkOkNewDialog dialog = new LinkOkNewDialog(this.getActivity());
      dialog.hideButtonLayout();
      dialog.setAlias(this.getString(R.string.harman_ble_list_GPSdailog_title));
      dialog.setButtonTexts(this.getString(R.string.harman_ble_list_GPSdailog_confirm), this.getString(R.string.harman_ble_list_GPSdailog_cancel));
      dialog.setListener(new LinkOkNewDialog.LinkOkNewDialogListener() {
         @Override
         public void onConfirm(Dialog clickedDialog) {
            clickedDialog.dismiss();
            BleDeviceListFragment.this.onPrevClick();
         }

         @Override
         public void onCancel(Dialog clickedDialog) {
            clickedDialog.dismiss();
            Intent settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            BleDeviceListFragment.this.startActivityForResult(settingsIntent, 1259);
         }
      });
      dialog.show();
   }

   // Request code 1: enable Bluetooth; 1259: location settings
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode != 1) {
         if (requestCode != 1259) {
            super.onActivityResult(requestCode, resultCode, data);
         } else if (this.isGpsEnabled(this.getActivity())) {
            this.checkLocationPermission();
         } else {
            this.onPrevClick();
         }
      } else if (resultCode == Activity.RESULT_OK) {
         // Starts the scan on the UI thread, and only while the fragment is still attached.
         this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if (BleDeviceListFragment.this.getActivity() != null) {
                  BleDeviceListFragment.this.startScan(true);
               }

            }
         });
      } else {
         // The user declined to enable Bluetooth, so this step is left.
         this.getActivity().getSupportFragmentManager().popBackStack();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.frag_ble_list, (ViewGroup)null);
      // initViews must run before setupListeners, because the listeners are attached to
      // refreshLayout and deviceAdapter.
      this.initViews();
      this.setupListeners();
      this.refreshDevices();
      this.initLayout(this.rootView);
      return this.rootView;
   }

   @Override
   public void onDestroy() {
      // Cancelling the timer and clearing the handler queue stops a pending message 1 or a delayed
      // refresh rescan from running after destruction.
      this.cancelTimer();
      if (this.handler != null) {
         this.handler.removeCallbacksAndMessages((Object)null);
      }

      super.onDestroy();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Scanning stops whenever the fragment leaves the foreground; nulling the scanner makes
      // initBluetooth build a new one after the next resume.
      EasyLinkService scanner = this.bleScanner;
      if (scanner != null) {
         scanner.stop();
         this.bleScanner.close();
         this.bleScanner.cancel();
         this.bleScanner = null;
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if (requestCode == 1) {
         // Bluetooth setup continues only if the permission was granted and autoStart has not
         // already been consumed.
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && this.getActivity() != null && LinkDeviceAddActivity.autoStart) {
            this.initBluetooth();
            LinkDeviceAddActivity.autoStart = false;
         }

      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Reset the guard so that a scan left marked as running before the pause does not block the
      // new one.
      this.scanning = false;
      // Re-arm one-shot Bluetooth initialisation for this resume, then start the two-second delay
      // before the location check.
      LinkDeviceAddActivity.autoStart = true;
      this.startScanTimer();
   }

   @Override
   public void onStop() {
      super.onStop();
      this.cancelTimer();
   }

   public void refreshDevices() {
   }

   public void setupListeners() {
      this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            // Stops the current scan and starts a new one after 3 s; startScan still does nothing
            // if scanning has not been cleared by then.
            if (BleDeviceListFragment.this.bleScanner != null) {
               BleDeviceListFragment.this.bleScanner.stop();
            }

            BleDeviceListFragment.this.refreshing = true;
            BleDeviceListFragment.this.handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  BleDeviceListFragment.this.startScan(false);
               }
            }, 3000L);
         }
      });
      this.deviceAdapter.setOnDeviceSelectedListener(new BleDeviceAdapter.OnDeviceSelectedListener() {
         @Override
         public void onDeviceSelected(DeviceInfo deviceInfo) {
            BleDeviceListFragment.this.onDeviceSelected(deviceInfo);
         }
      });
   }

   @Override
   public void onNextClick() {
      super.onNextClick();
      if (this.getActivity() != null) {
         this.getActivity().finish();
      }

   }

   @Override
   public void onPrevClick() {
      super.onPrevClick();
      if (this.getActivity() != null) {
         this.getActivity().getSupportFragmentManager().popBackStack();
      }

   }

   private void onDeviceSelected(DeviceInfo deviceInfo) {
      Log.i("BLE-SETUP", "FragBLEList selected BLEDeviceEntity: " + deviceInfo.getName() + ", " + deviceInfo.getDevice().getAddress());
      if (deviceInfo != null && deviceInfo.getDevice() != null) {
         ConcurrentHashMap<String, DeviceInfo> devices = this.devicesByAddress;
         if (devices != null) {
            // When this fragment comes back, onCreateView builds an empty adapter, so clearing the
            // map lets the same devices be listed again.
            devices.clear();
         }

         // The chosen BluetoothDevice goes to the password step, which passes it on to the
         // connection step.
         BlePasswordFragment passwordFragment = new BlePasswordFragment();
         passwordFragment.setBluetoothDevice(deviceInfo.getDevice());
         ((LinkDeviceAddActivity)this.getActivity()).replaceFragment(passwordFragment, true);
      } else {
         Log.i("BLE-SETUP", "FragBLEList 找不到这个设备");
      }

   }

   /**
    * One-shot delay timer whose only effect is onFinish, which starts the location check.
    */
   class ScanTimer extends CountDownTimer {
      public ScanTimer(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      @Override
      public void onFinish() {
         BleDeviceListFragment fragment = BleDeviceListFragment.this;
         fragment.onLocationChecked(fragment.getActivity());
      }

      @Override
      public void onTick(long millisUntilFinished) {
      }
   }

   /**
    * Every message clears the refresh state and hides the pull-to-refresh spinner; only message 1
    * also starts a new scan, and only while the fragment is attached.
    */
   private class RefreshHandler extends Handler {
      @Override
      public void handleMessage(Message message) {
         super.handleMessage(message);
         BleDeviceListFragment.this.refreshing = false;
         SwipeRefreshLayout layout = BleDeviceListFragment.this.refreshLayout;
         if (layout != null) {
            layout.setRefreshing(false);
         }

         if (BleDeviceListFragment.this.getActivity() == null) {
            return;
         }

         // Message 1: scan finished, start the next scan
         if (message.what == 1) {
            BleDeviceListFragment.this.startScan(false);
         }
      }
   }
}
