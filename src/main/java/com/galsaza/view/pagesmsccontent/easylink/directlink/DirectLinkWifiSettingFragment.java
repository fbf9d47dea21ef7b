/*
 * Runs the direct-link step. If the phone is on the device's network (WifiUtils.isAllureNetwork)
 * when the fragment resumes, it sets a provisional currentDevice from the gateway IP and current
 * SSID. It then polls every 2 s for up to 30 s. Each tick, pollTask looks for a UPnP device whose
 * trimmed ssidName equals LinkDeviceAddActivity.ssid; while none matches, it sends message -1, and
 * the handler asks AppConfig.directLinkHost for status. Whichever succeeds first sets finished,
 * stores currentDevice, hides the loading dialog and shows the select-network step. A timeout only
 * stops polling and hides the dialog.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Intent;
import android.net.wifi.WifiInfo;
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

import com.app.data.DeviceInfoFetcher;
import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkAddresses;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

import config.AppConfig;

/**
 * 一键连接WIFI配置
 */
public class DirectLinkWifiSettingFragment extends EasyLinkStepFragment {
    private View rootView;
    private Button nextButton;
    private TextView learnMoreView;
    /**
     * Shared by pollTask and the status callback: whichever path ends polling sets it, and the
     * other then stops instead of moving on to the next step a second time.
     */
    private boolean finished = false;

    /**
     * Countdown, not a fixed limit: each tick subtracts pollIntervalMs. Starting from 30000, tick
     * 15 brings it to 0, about 30 s after startDirectLink, which resets it.
     */
    private int timeoutMs = 30000;
    private int pollIntervalMs = 2000;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // pollTask sends -1 once per tick while no listed device matches.
            if (msg.what == -1) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                Log.i("DIRECT-LINK", "直连requestDeviceProperty");
                DeviceInfoFetcher.fetchStatusByHost(AppConfig.directLinkHost, false, new DeviceInfoFetcher.StatusCallback() {
                    @Override
                    public void onStatus(String result, DeviceProperty deviceProperty) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // A status reply can arrive after the timeout or after a UPnP match; in
                        // both cases it is ignored.
                        if (timeoutMs <= 0 || finished) {
                            return;
                        }
                        Log.i("DIRECT-LINK", "direct getStatusEx Success");

                        finished = true;
                        // 删除任务
                        DirectLinkWifiSettingFragment.this.handler.removeCallbacks(pollTask);

                        // The device is built from the reply, so deviceProperty must be non-null
                        // on success; its ip is the fixed direct-link host, not an address found
                        // by discovery.
                        DeviceItem item = new DeviceItem();
                        item.status = deviceProperty;
                        item.name = deviceProperty.deviceName;
                        item.ssidName = deviceProperty.ssid;
                        // The UPnP id (the key of UpnpDeviceManager), by which DirectLinkFragment finds
                        // the speaker again on the router.
                        item.uuid = deviceProperty.upnpUuid;
                        item.ip = AppConfig.directLinkHost;
                        WAApplication.instance.currentDevice = item;
                        WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                        ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_HK_DIRECT_SELECTNETWORK);

                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failure is only logged; the next tick sends another request until
                        // timeoutMs runs out.
                        Log.i("DIRECT-LINK", "direct getStatusEx Failed:" + t.toString());
                    }
                });
            }
        }
    };

    /**
     * Runs on the main looper. Each run posts the next one, so there is a single chain of ticks,
     * and it breaks when the fragment detaches or finished is set.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || !isAdded()) {
                return;
            }

            // The decrement comes before the check, so the tick that reaches 0 ends polling
            // without searching.
            timeoutMs -= pollIntervalMs;

            Log.i("DIRECT-LINK", "TIME_OUT=" + timeoutMs);

            if (timeoutMs <= 0) {
                Log.i("DIRECT-LINK", "直连热点找不到任何设备且getStatusEx接口获取不到数据");
                finished = true;
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                DirectLinkWifiSettingFragment.this.handler.removeCallbacks(this);
                return;

            }

            for (DeviceItem masterDevice : UpnpDeviceManager.getInstance().getAllDevices()) {
                Log.i("DIRECT-LINK", "查找设备");
                // trimQuotes is applied to each device's ssidName, while
                // LinkDeviceAddActivity.ssid already holds the trimmed SSID set in
                // startDirectLink. The first match wins, and break skips the rest of the list.
                if (WAApplication.trimQuotes(masterDevice.ssidName).equals(LinkDeviceAddActivity.ssid)) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    WAApplication.instance.currentDevice = masterDevice;
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    // 找到
                    finished = true;
                    // 删除任务
                    DirectLinkWifiSettingFragment.this.handler.removeCallbacks(this);
                    ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_HK_DIRECT_SELECTNETWORK);
                    break;

                } else {
                    Log.i("DIRECT-LINK", "走新路径");
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                }
            }
            // One fallback status fetch per tick while nothing matched, also when the list is empty.
            if (!finished) handler.sendEmptyMessage(-1);

            if (!finished) handler.postDelayed(this, pollIntervalMs);
        }
    };



    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    private void clearState() {

    }

    /**
     * Does nothing unless isAllureNetwork is true, so no dialog or polling starts on other
     * networks.
     */
    private void startDirectLink() {

        if (WifiUtils.isAllureNetwork()) {

            WAApplication.instance.currentDevice = new DeviceItem();
            String gatewayAddress = NetworkAddresses.getGatewayAddress(getActivity());
            WAApplication.instance.currentDevice.ip = gatewayAddress;
            String currentSSID = WifiUtils.currentWifiInfo().getSSID();
            currentSSID=WAApplication.trimQuotes(currentSSID);
            WAApplication.instance.currentDevice.ssidName = currentSSID;
            WAApplication.instance.currentDevice.name = currentSSID;

            LinkDeviceAddActivity.ssid = currentSSID;
            // Both static fields get the same trimmed SSID of the current network.
            LinkDeviceAddActivity.password = currentSSID;

            // Every path that ends polling (match, status reply, timeout) calls showLoadingDialog
            // with false.
            WAApplication.instance.showLoadingDialog(getActivity(), true, null);
            timeoutMs = 30000;
            finished = false;
            // Removing before posting means a repeat onResume restarts the 30 s countdown instead
            // of running two tick chains.
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, pollIntervalMs);
        }

    }

    /**
     * Returns without changing the hint when there is no Wi-Fi info or SSID. Otherwise it stores
     * the unquoted SSID as currentSsid and picks the device hint by LinkDeviceAddActivity.timeout:
     * 0, 1 or 2 select the first, second or third hint, and any other value keeps the first. That
     * hint is put into the hint2 format string.
     */
    public void refreshWifiHint() {
        WifiInfo wifiInfo = WifiUtils.currentWifiInfo();
        if (wifiInfo == null) {
            return;
        }

        String currentSSID = wifiInfo.getSSID();
        if (currentSSID == null) {
            return;
        }

        currentSSID = WifiUtils.stripQuotes(currentSSID);
        if (currentSSID != null) {
            WAApplication.instance.currentSsid = currentSSID;
        }

        String devHint = getString(R.string.harman_direct_wifisetting_hintdev1);
        switch (LinkDeviceAddActivity.timeout) {
            case 0:
                devHint = getString(R.string.harman_direct_wifisetting_hintdev1);
                break;

            case 1:
                devHint = getString(R.string.harman_direct_wifisetting_hintdev2);
                break;

            case 2:
                devHint = getString(R.string.harman_direct_wifisetting_hintdev3);
                break;

            default:
                break;
        }
        String fulHint = String.format(getString(R.string.harman_direct_wifisetting_hint2), devHint);
        learnMoreView.setText(fulHint);

        clearState();

    }

    public void bindViews() {

        // title
        setTitleText(rootView, getString(R.string.harman_direct_wifisetting_title));

        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        learnMoreView = (TextView) rootView.findViewById(R.id.tv_learnMore);
    }


    // lifecycle events ///////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, so a recreated view keeps the same rootView while views,
        // listener and hint are bound again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directlink_wifisetting_harman, null);
        }

        bindViews();
        bindNextButton();
        refreshWifiHint();
        initLayout(rootView);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including a return from Wi-Fi settings, runs startDirectLink and restarts
        // polling if the network check passes.
        startDirectLink();
    }

    // navigation /////////////////////

    @Override
    public void onNextClick() {
        super.onNextClick();
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();

        if (getActivity() == null) {
            return;
        }

        // Going back pops this step off the fragment back stack.
        getActivity().getSupportFragmentManager().popBackStack();

    }

    public void bindNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings; when the user returns, onResume checks the
                // network again.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

}
