/*
 * Runs the easy-link step that has the user switch Bluetooth on before scanning for devices.
 * onCreate registers a Bluetooth state receiver, and onCreateView inflates the layout once and
 * then wires the views, click listeners and spinner. On each onResume the location permission is
 * checked; once it is granted, or on API levels below 23, initBluetooth gets the adapter and shows
 * the turn-on panel only while Bluetooth is off. The receiver re-runs that refresh whenever the
 * adapter finishes turning on or off, and Next or Previous move the user forward to the device
 * list or back to device selection.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galsaza.Harman.R;
import com.galsaza.view.customview.Radar;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SelectDeviceActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.core.link.protocol.EasyLinkService;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.AlexaConfigureFragment;

public class BleWpsFragment extends EasyLinkStepFragment {

    private Handler handler = new Handler(Looper.getMainLooper());
    private View rootView = null;
    private ImageView animLight;
    private TextView hintText;
    private Button nextButton;
    private Button turnOnBleButton;
    private RelativeLayout bleLayout;
    private Radar radar;

    /**
     * Created lazily in initBluetooth and kept across resumes, so repeated onResume calls reuse
     * one instance.
     */
    private EasyLinkService bleDeviceManager;
    private BluetoothAdapter bluetoothAdapter ;


    /**
     * Checks run in order: BLE feature, then API 21, then the adapter; any failure shows a toast
     * and leaves the panel visibility unchanged.
     */
    private void initBluetooth() {
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), "your phone do not support bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            Toast.makeText(getActivity(), "The system version is too low", Toast.LENGTH_SHORT).show();
            return;
        }

        if ( bleDeviceManager == null) {
            bleDeviceManager = new EasyLinkService(getActivity());
        }

        if (getActivity() == null)  return;
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);

        // Cached after the first lookup; the refresh below reads its live enabled state each time.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(), "your device do not support bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }
        refreshBluetoothLayout();
    }

    /**
     * Requires bleLayout from initViews; this holds because onResume runs after onCreateView. A
     * null adapter leaves the panel as it is.
     */
    private void refreshBluetoothLayout() {
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                bleLayout.setVisibility(View.VISIBLE);
            } else {
                bleLayout.setVisibility(View.GONE);
            }
        }
    }

    BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Defaults to 0, which matches neither STATE_ON nor STATE_OFF, so an intent
                // missing the extra changes nothing.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Only the finished on/off states refresh; intermediate turning states and the
                // other registered actions fall through without effect.
                if (bluetoothState == BluetoothAdapter.STATE_ON) {
                    refreshBluetoothLayout();

                } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {

                    refreshBluetoothLayout();
                }
            }
        }
    };

    /**
     * Guards against registering the same receiver twice if registerReceivers is called again.
     */
    private boolean receiverRegistered = false;

    private void registerReceivers() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(bluetoothStateReceiver, filter);

            receiverRegistered = true;
        }
    }

    private void unregisterReceivers() {
        if (receiverRegistered) {

            getActivity().unregisterReceiver(bluetoothStateReceiver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated, but views,
        // listeners and the animation are rebound each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_wps, null);
        }
        // initViews must come first because bindListeners and startRotateAnimation use the fields
        // it assigns.
        initViews();
        bindListeners();
        startRotateAnimation();

        initLayout(rootView);
        setTitleVisible(rootView, true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        unregisterReceivers();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from Bluetooth settings or the permission dialog
        // re-reads the adapter state.
        checkLocationPermission();
    }

    private boolean locationPermissionRequested = false;

    private void checkLocationPermission(){
        if (Build.VERSION.SDK_INT >= 23) {
            // 申请权限
            if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_FINE_LOCATION");
                // onResume fires again after the permission dialog closes; this flag keeps a
                // denial from re-prompting on each resume of this instance.
                if (!locationPermissionRequested) {
                    locationPermissionRequested = true;
                    ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 66);
                }
            }else {
                if (getActivity() != null) {
                    // Bluetooth setup only starts once fine location is granted on API 23 and
                    // above.
                    initBluetooth();
                }
            }
        }else{
            if (getActivity() != null) {
                initBluetooth();
            }
        }
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
        // Next ends the whole hosting activity rather than moving to another fragment.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        if (getActivity() != null) {
            // Previous restarts device selection with a slide-left transition and closes this
            // activity so it is not left on the back stack.
            Intent it = new Intent(getActivity(), SelectDeviceActivity.class);
            getActivity().startActivity(it);
            getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_right_out);
            getActivity().finish();
        }
    }

    public void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is LinkDeviceAddActivity; any other host throws
                // ClassCastException on click.
                BleDeviceListFragment fragment = new BleDeviceListFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
            }
        });

        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlexaConfigureFragment fragment = new AlexaConfigureFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
            }
        });

        turnOnBleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens system Bluetooth settings instead of enabling the adapter directly; the
                // receiver or the next onResume hides the panel once it is on.
                Intent enableBtIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(enableBtIntent);
            }
        });
    }

    public void startRotateAnimation() {
        // Spins around the view's own centre, one full turn per 1500 ms at constant speed,
        // repeating without end.
        RotateAnimation animation =
                new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1500);
        animation.setInterpolator(new LinearInterpolator());
        animLight.setAnimation(animation);
    }

    public void initViews() {
        setTitleText(rootView, getString(R.string.harman_ble_wps_title));
        // Marks this screen as step 0 in the activity's shared static page index.
        LinkDeviceAddActivity.pageIndex = 0;
        radar = (Radar) rootView.findViewById(R.id.radar);
        radar.showBlueToothIcon(true);
        // Gives the radar a main-looper handler, so anything it posts runs on the UI thread.
        radar.setHandler(handler);

        animLight = (ImageView) rootView.findViewById(R.id.anim_light);
        hintText = (TextView) rootView.findViewById(R.id.hint3);

        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        turnOnBleButton = (Button) rootView.findViewById(R.id.btn_turn_on_ble);

        bleLayout = (RelativeLayout) rootView.findViewById(R.id.ble_layout);
    }
}
