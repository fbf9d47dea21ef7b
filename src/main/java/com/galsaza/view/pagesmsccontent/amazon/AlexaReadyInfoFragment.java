/*
 * Shows the screen before Alexa sign-in for one device and starts fetching the sign-in data.
 * findViews writes the device name (or its SSID) into the text, then chooses the text and the
 * button layout from loggedIn. The prev button starts the fetch: fetchProfile or fetchDeviceInfo,
 * chosen by an AppConfig flag and AlexaLinkHelper's firmware check. Both paths pass the returned
 * AppSettings through validateItem, and on success they replace this step with
 * AmazonLoginFragment, passing the device, the settings and the linked flag. Each failure shows a
 * timeout toast, switches to the authorized button layout and falls back to the app's
 * currentDevice. setDevice and setLoggedIn must be called before the view is created; linked is
 * read only when a response arrives.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.h.alexa.AlexaApi;
import com.h.callback.VersionNormalizer;
import com.data.model.DeviceItem;
import com.app.data.settings.AppSettings;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.view.pagesmsccontent.amazon.alexasetup.AlexaLinkHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

import config.AppConfig;

public class AlexaReadyInfoFragment extends EasyLinkStepFragment {
    /**
     * Application resources, assigned in findViews. The failure callbacks return early while this
     * is still null, before any view exists.
     */
    private Resources resources;

    private TextView mainText;
    private TextView subText;
    private Button prevButton;
    private Button skipButton;
    /**
     * Shown and hidden together with the skip button by updateButtons.
     */
    private Button holderButton;
    private TextView deviceNameText;

    /**
     * Passed to AmazonLoginFragment as its auto-login flag.
     */
    private boolean linked = false;
    /**
     * Chooses the main text, whether the subtext shows, the button layout and the prev button
     * label.
     */
    private boolean loggedIn = false;

    private DeviceItem device;
    private View rootView;

    public AlexaReadyInfoFragment() {
        new Handler();
    }

    public void initUi() {
        onReady();
    }

    /**
     * Reads device, loggedIn and the view, so the setters must run first. The name falls back to
     * ssidName, so with name "" and ssidName "Speaker" the text shows Speaker. With no device, the
     * main text keeps its layout default.
     */
    public void findViews() {

        resources = WAApplication.instance.getResources();

        TextView title = rootView.findViewById(R.id.alexa_sign_hint);
        mainText = rootView.findViewById(R.id.vtxt1);
        subText = rootView.findViewById(R.id.vtxt2);
        ImageView imageView = rootView.findViewById(R.id.vimg1);

        prevButton = rootView.findViewById(R.id.vbtn_prev);
        skipButton = rootView.findViewById(R.id.vbtn_skip);
        holderButton = rootView.findViewById(R.id.vholder);
        deviceNameText = rootView.findViewById(R.id.device_name);

        String devicename = "";
        if (device != null) {
            devicename = device.name;
            if (StringUtils.isEmpty(devicename)) {
                devicename = device.ssidName;
            }
            if (deviceNameText != null) {
                deviceNameText.setText(devicename);
            }
        }

        if (!StringUtils.isEmpty(devicename)) {
            String mainTextString = String.format(getString(R.string.harman_alexa_readyinfo_hint1), devicename);
            mainText.setText(mainTextString);
        }

        // When logged in, this text replaces the device-name hint set just above.
        if (this.loggedIn) {
            mainText.setText(getString(R.string.harman_alexa_readyinfo_hint3));
            subText.setVisibility(View.INVISIBLE);
            updateButtons(true);
            prevButton.setText(resources.getString(R.string.harman_alexa_readyinfo_btn_login));
        }
        else {
            updateButtons(false);
            prevButton.setText(resources.getString(R.string.harman_alexa_readyinfo_btn_nologin));
        }
        setPrevVisible(rootView, true);
    }

    public void bindClickListeners() {
        prevButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = this::onButtonClick;

    /**
     * Tells the buttons apart by object identity, so it only works for the buttons found in
     * findViews.
     */
    private void onButtonClick(View v) {
        if (v == prevButton) {
            startAuthFlow();
        }
        else if (v == skipButton) {
            finishActivity();
        }
    }

    /**
     * Back, next and skip all close the activity the same way.
     */
    @Override
    public void onPrevClick() {
        finishActivity();
    }

    @Override
    public void onNextClick() {
        finishActivity();
    }

    private void onReady() {
    }

    /**
     * true shows skip and the holder and right-aligns prev; false hides both and centers prev. It
     * skips the update when detached or before the views are found.
     */
    private void updateButtons(boolean authorized) {
        if (getActivity()==null) {
            return;
        }

        if (skipButton == null || holderButton == null) {
            return;
        }

        skipButton.setVisibility(authorized ? View.VISIBLE : View.GONE);
        holderButton.setVisibility(authorized ? View.VISIBLE : View.GONE);
        prevButton.setGravity(authorized ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }

    private void startAuthFlow() {
        Log.i("AMAZON_ALEXA", "设备联网状态:" + (device != null ? device.status.isConnected() : null));

        // Fall back to the app's current device when none was set
        if (device == null && WAApplication.instance.pendingDevice == null && WAApplication.instance.currentDevice != null) {
            device = WAApplication.instance.currentDevice;
        }

        boolean newFirmware = AlexaLinkHelper.isNewFirmware(device);
        // fetchDeviceInfo is used only when the new-profile flag is on and the firmware counts as
        // new; every other case uses fetchProfile.
        if (!AppConfig.useNewAlexaProfileApi || !newFirmware) {
            startLink();
        }
        else {
            startTimedLink();
        }
    }

    /**
     * Finishes first, then replaces the exit animation with a left-enter and right-out slide.
     */
    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
        }
    }

    /**
     * Normalizes the version, lowercases it and strips "linkplay.", then needs exactly three
     * dot-separated parts. For "linkplay.4.2.5800", the third part 5800 is at least 5725, so the
     * result is true. "4.2.5700", or any version with two or four parts, gives false.
     */
    private boolean isFirmwareSupported() {
        String firmwareName = device.status.firmware;
        firmwareName = VersionNormalizer.normalizeVersion(firmwareName);
        firmwareName = firmwareName.toLowerCase();
        firmwareName = firmwareName.replace("linkplay.", "");

        // Compare the third part of the version against the minimum build
        String patchLevel = "";
        if (!StringUtils.isEmpty(firmwareName)) {
            String[] items = firmwareName.split("\\.");
            if (items.length == 3)
                patchLevel = items[2];
        }

        if (!StringUtils.isEmpty(patchLevel) && Integer.parseInt(patchLevel) >= 5725)
            return true;

        return false;
    }

    /**
     * Same success and failure handling as startLink; only the request differs (fetchDeviceInfo
     * through a NoOpCallback subclass).
     */
    private void startTimedLink() {
        AlexaApi.fetchDeviceInfo(device, new NoOpCallback() {
            @Override
            public void onSuccess(final Object result) {
                if (result == null)
                    return;

                // The instanceof test also rejects null, so any other result type ends the flow
                // silently, with no toast.
                if (! (result instanceof AppSettings)) {
                    return;
                }

                final AppSettings appSettings = (AppSettings) result;
                if (appSettings == null) {
                    return;
                }

                if (appSettings == null) {
                    return;
                }

                // A response that arrives after the fragment is detached is dropped.
                if (getActivity() == null)
                    return;

                // On rejection, validateItem has already shown the toast and reset the buttons, so
                // the callback only needs to return.
                final AppSettings item = validateItem(appSettings);
                if (item == null) {
                    return;
                }

                final AmazonLoginFragment fragment = new AmazonLoginFragment();
                fragment.setDeviceInfo(device);
                fragment.setAmazonAuthInfo(item);
                // linked is read at response time, so setLinked can still change it while the
                // request is running.
                fragment.setAutoLoginFlag(isLinked());
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
            }

            @Override
            public void onFailure(final Exception error) {
                // The failure UI runs only while attached and after findViews has set resources.
                if (getActivity() == null)
                    return;

                if (resources == null)
                    return;

                Log.i("AMAZON_ALEXA", "设备联网状态:time_out");
                updateButtons(true);
                // Later retries use the app's current device instead of the one set on this
                // fragment.
                if (WAApplication.instance.currentDevice != null) {
                    device = WAApplication.instance.currentDevice;
                }
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getResources().getString(R.string.harman_alexa_readyinfo_timeout));
            }
        });


    }

    /**
     * Uses fetchProfile; chosen by startAuthFlow when the flag is off or the firmware is not new.
     */
    private void startLink() {
        AlexaApi.fetchProfile(device, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(final Object result) {
                if (result == null)
                    return;

                if (! (result instanceof AppSettings)) {
                    return;
                }

                final AppSettings appSettings = (AppSettings) result;
                if (appSettings == null) {
                    return;
                }

                if (getActivity() == null)
                    return;

                final AppSettings item = validateItem(appSettings);
                if (item == null) {
                    return;
                }

                final AmazonLoginFragment fragment = new AmazonLoginFragment();
                fragment.setDeviceInfo(device);
                fragment.setAmazonAuthInfo(item);
                fragment.setAutoLoginFlag(isLinked());
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
            }

            @Override
            public void onFailure(final Exception error) {
                if (getActivity() == null)
                    return;

                if (resources == null)
                    return;

                Log.i("AMAZON_ALEXA", "设备联网状态:time_out");
                updateButtons(true);
                if (WAApplication.instance.currentDevice != null) {
                    device = WAApplication.instance.currentDevice;
                }
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getResources().getString(R.string.harman_alexa_readyinfo_timeout));
            }
        });
    }

    /**
     * The relaxed rule, needing only userName and serverUrl, applies only when allowProfileWithoutClientInfo
     * is on and the firmware passes isFirmwareSupported. Otherwise token and accountId are also
     * required. The log names only the first empty field, checked in declaration order. On
     * rejection the buttons switch to the authorized layout, device is replaced by currentDevice
     * when one exists, the timeout toast is shown, and null is returned.
     */
    private AppSettings validateItem(AppSettings item) {
        // The firmware check runs before the flag is tested, so device and device.status must be
        // non-null here, whichever rule applies.
        boolean supported = isFirmwareSupported();
        if (!AppConfig.allowProfileWithoutClientInfo || !supported) {
            if (TextUtils.isEmpty(item.userName) || TextUtils.isEmpty(item.token) || TextUtils.isEmpty(item.accountId) || TextUtils.isEmpty(item.serverUrl)) {
                if (TextUtils.isEmpty(item.userName)) {
                    Log.i("AMAZON_ALEXA", "设备联网状态:isEmpty(item.name)");
                }
                else if (TextUtils.isEmpty(item.token)) {
                    Log.i("AMAZON_ALEXA", "设备联网状态:isEmpty(item.client_id)");
                }
                else if (TextUtils.isEmpty(item.accountId)) {
                    Log.i("AMAZON_ALEXA", "设备联网状态:isEmpty(item.client_secert)");
                }
                else {
                    Log.i("AMAZON_ALEXA", "设备联网状态:isEmpty(item.url)");
                }
                updateButtons(true);

                if (WAApplication.instance.currentDevice != null) {
                    device = WAApplication.instance.currentDevice;
                }
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getResources().getString(R.string.harman_alexa_readyinfo_timeout));
                return null;
            }

            return item;
        }
        else {
            // Under the relaxed rule, token and accountId may be empty; only userName and
            // serverUrl are tested.
            if (TextUtils.isEmpty(item.userName) || TextUtils.isEmpty(item.serverUrl)) {
                if (TextUtils.isEmpty(item.userName)) {
                    Log.i("AMAZON_ALEXA", "设备联网状态:isEmpty(item.name)");
                }
                else {
                    Log.i("AMAZON_ALEXA", "设备联网状态:isEmpty(item.url)");
                }
                updateButtons(true);

                if (WAApplication.instance.currentDevice != null) {
                    device = WAApplication.instance.currentDevice;
                }
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getResources().getString(R.string.harman_alexa_readyinfo_timeout));
                return null;
            }
        }

        return item;
    }

    /**
     * Must be called before onCreateView so findViews can show the name; startAuthFlow may still
     * replace it.
     */
    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public boolean isLinked() {
        return linked;
    }

    /**
     * Read only in findViews, so it has to be set before the view is created.
     */
    public void setLoggedIn(boolean f) {
        this.loggedIn = f;
    }

    public void setLinked(boolean f) {
        linked = f;
    }

    // LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused, while findViews, listeners and the title run again on every
        // creation.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_readyinfo_harman, null);
        // Sets LinkDeviceAddActivity's static isConfigured flag each time this view is created.
        LinkDeviceAddActivity.isConfigured = true;
        findViews();
        bindClickListeners();
        initUi();

        setTitleText(rootView, getString(R.string.harman_alexa_readyinfo_title));
        initLayout(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
