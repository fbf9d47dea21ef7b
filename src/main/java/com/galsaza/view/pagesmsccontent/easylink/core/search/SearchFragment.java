/*
 * Runs the device-search step: while resumed, it counts the master devices known to
 * UpnpDeviceManager once a second and acts on the count after a five-second grace period. onResume
 * registers the Wi-Fi receiver, resets startTime, starts one SearchThread and enters the searching
 * state; onPause unregisters the receiver and stops the thread. The worker thread does the
 * counting and posts each result to a main-looper handler, so navigation and reads of the
 * searching flag happen on the main thread. A non-zero count finishes the host activity, and zero
 * opens SelectDeviceActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.core.search;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.customview.Radar;
import com.galsaza.view.pagesmsccontent.easylink.SelectDeviceActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

public class SearchFragment extends EasyLinkStepFragment {
    private View rootView = null;
    private TextView hintText = null;
    private TextView statusText = null;
    private Button addButton = null;

    /**
     * Reset in bindViews and onResume; results reaching updateDeviceCount are dropped until 5000
     * ms after it.
     */
    private long startTime;

    /**
     * Non-null only between onResume and onPause, so at most one search thread runs at a time.
     */
    private SearchThread searchThread;
    /**
     * Bound to the main looper so posted runnables touch views on the UI thread; it is also handed
     * to the radar, but handleMessage adds nothing beyond super.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Gates both exits from the search; set to true by updateSearchState(true) in onResume.
     */
    private boolean searching = false;
    private Radar radar = null;
    private BroadcastReceiver wifiReceiver;

    public SearchFragment() {
        // receiver for update wifi status //////////////////////////
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("wifi  connected")) {

                } else if (action.equals("wifi disconnected")) {

                }

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0);
                }

                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                    // Only the disabled state reacts, with a toast; enabling and other
                    // transitional states are ignored.
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.harman_searchdevice_warn1));
                            break;
                    }
                }
            }
        };
    }

    class SearchThread extends Thread {
        /**
         * Volatile so a stopSearch call from the main thread is seen by the worker loop.
         */
        private volatile boolean running = true;

        public void stopSearch() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            searchLoop();
        }


        /**
         * Each pass sleeps one second, counts devices only while Wi-Fi is connected, and only then
         * checks running. After stopSearch, up to one more sleep and one more count can still
         * happen. An interrupt is logged and the loop carries on.
         */
        private void searchLoop() {
            if (getActivity() == null) {
                return;
            }

            while (true) {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!WifiUtils.isWifiDisconnected()) {
                    int localDevs = countDevices();
                    updateDeviceCount(localDevs, false);
                }

                if (!running) break;
            }
        }
    }

    private void gotoAddDevice() {
        // Both checks are needed because this runs from a posted runnable that may execute after
        // the fragment leaves its activity; this step's activity is not finished here.
        if (searching && getActivity() != null) {
            Log.i("ACME-UI", "search devs goto adddevice");
            Intent intent = new Intent(getActivity(), SelectDeviceActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);

        }
    }


    private int countDevices() {
        final UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        return upnpDeviceManager.getMasterDevices().size();
    }

    public void refresh() {
        checkView();
    }

    /**
     * Requires rootView to be inflated already; it also resets startTime, so the grace period
     * counts from view creation too.
     */
    public void bindViews() {
        startTime = System.currentTimeMillis();
        radar = (Radar) rootView.findViewById(R.id.radar);
        radar.setHandler(handler);

        hintText = (TextView) rootView.findViewById(R.id.txt_search_hint);
        statusText = (TextView) rootView.findViewById(R.id.txt_hint_dev_status);
        addButton = (Button) rootView.findViewById(R.id.btn_dev_add);
        statusText.setVisibility(View.INVISIBLE);
    }

    public void checkView() {
        if (rootView == null) {
            return;
        }
    }

    // lifecycle events ///////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated once and reused when the view is recreated, so views and the
        // add-button listener are bound again on each onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_add_new_harman, null);
        }

        bindViews();
        bindAddButton();

        refresh();
        initLayout(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (handler != null) {
            // Drops any updateDeviceCount runnables still queued, so none navigates after the view
            // is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(wifiReceiver);

        if (searchThread != null) {
            searchThread.stopSearch();
            searchThread = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        startTime = System.currentTimeMillis();
        // The null check stops a second thread from starting if onResume runs without a matching
        // onPause.
        if (searchThread == null) {
            searchThread = new SearchThread();
            searchThread.start();
        }

        // If the views are not bound yet, updateSearchState returns early and searching stays
        // false, which blocks both navigation paths.
        updateSearchState(true);
    }

    public void bindAddButton() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button opens the system Bluetooth settings screen.
                getActivity().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));

            }
        });
    }

    private void updateDeviceCount(final int count, boolean done) {
        // Checked on the worker thread before posting, and the runnable checks the activity again
        // when it runs.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {

                Log.i("ACME-UI", "search devs number:" + count);
                long now = System.currentTimeMillis();
                Log.i("ACME-UI", "search devs curtime - startTime = " + (now - startTime));
                // Example: a count of 2 arriving 3000 ms after startTime is dropped; at 6000 ms it
                // finishes the activity.
                if (now - startTime < 5000) {
                    return;
                }

                if (count>0) {
                    Log.i("ACME-UI", "search devs addWaitCount()");
                    if (searching && getActivity() != null) {
                        Log.i("ACME-UI", "search devs goto list");
                        getActivity().finish();
                    }
                    return;
                }
                // Reached only with a count of zero after the grace period; gotoAddDevice applies
                // its own searching check.
                gotoAddDevice();

            }
        });
    }


    /**
     * Sets the flag and swaps the UI between two states: searching shows the hint, and not
     * searching shows the Bluetooth icon, the add button and the status text.
     */
    private void updateSearchState(boolean searching) {
        if (addButton == null || statusText == null) {
            return;
        }
        if (searching) {
            this.searching = true;
            radar.showBlueToothIcon(false);

            hintText.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            statusText.setText(R.string.harman_searchdevice_hint2);



        } else {
            this.searching = false;
            radar.showBlueToothIcon(true);

            hintText.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.harman_searchdevice_hint3);
        }
    }
}
