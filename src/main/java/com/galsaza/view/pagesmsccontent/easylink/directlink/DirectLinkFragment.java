/*
 * Drives the direct-link setup step: it gets the device onto the chosen router, waits until the
 * phone is on that router, finds the device again on the network, and then moves to an upgrade,
 * Alexa or fail page. startConnectAp sends one of two connect requests, and their callbacks post
 * delayed runnables that call checkDeviceOnline. A one-second Timer then starts a 60-second search
 * countdown, and a found device leads through fetchDeviceInfo to judgementUpgrade or intoAlexa.
 * Progress is shared through the fields device, searchTimer and deviceSearching, and through
 * static state on LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.h.alexa.AlexaApi;
import com.h.alexa2.AlexaCallback;
import com.h.alexa2.AlexaPresenter;
import com.app.data.DeviceConnector;
import com.app.data.ReleaseNoteVersions;
import com.player.common.logging.debug.DebugLog;
import com.h.callback.UpdateChecker;
import com.h.callback.VersionNormalizer;
import com.data.model.ApScanItem;
import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.app.data.settings.AlexaLoginResult;
import com.app.data.settings.AppSettings;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ByteCodec;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiConnectivity;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSplashFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.AlexaConfigureFragment;
import com.galsaza.view.pagesmsccontent.upgrade.DeviceReadyPage;
import com.melvinor.DrawableTintUtils;
import config.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

public class DirectLinkFragment extends EasyLinkStepFragment {
    /**
     * Package-private and used by the callback classes for runOnUiThread. It is captured in
     * onCreateView and never cleared, so it keeps its value after getActivity() starts returning
     * null.
     */
    Activity activity;
    private View rootView = null;
    private ImageView loadingImage;
    private TextView cancelButton;

    /**
     * The device found on the network after the link, which fetchDeviceInfo reads back from the
     * activity. intoAlexa and judgementUpgrade finish the activity when it is null.
     */
    private DeviceItem device;

    private TextView wifiSettingsView;
    private TextView learnMoreView;
    /**
     * The java.util.Timer made by pollRouterConnection that checks the phone's Wi-Fi once a
     * second. It is cancelled when the device is found, on search timeout, on cancel and in
     * onDestroy.
     */
    private Timer searchTimer;

    /**
     * A one-shot permit for sendPasswordToDevice, set from outside through setConnectPending. The
     * send clears it before sending, so a second call without a new set does nothing.
     */
    private boolean connectPending;

    /**
     * A main-thread handler used only through post and postDelayed, since handleMessage adds
     * nothing. The callbacks post to it, and the cancel button clears everything queued on it.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * True while the 60-second search countdown runs, as seen by the poller. It keeps the
     * once-a-second poll from restarting the countdown on every check, and lets a Wi-Fi drop
     * cancel the countdown.
     */
    private boolean deviceSearching;
    /* 搜索倒计时（1分钟），每3秒搜索一次 */
    private CountDownTimer deviceSearchTimer = new CountDownTimer(60000, 3000) {
        // Runs when 60 seconds pass without the device being found. On the main thread it stops
        // the Wi-Fi poll and shows the fail page. A found device cancels the countdown first, so
        // this is skipped.
        @Override
        public void onFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (searchTimer != null)
                        searchTimer.cancel();
                    DebugLog.logInfo("DIRECT-LINK", "超时，直连失败");
                    showFailPage();
                    deviceSearchTimer.cancel();
                }
            });
        }

        // Called about every 3 seconds over the minute. Each call looks the device up by the uuid
        // of the static linkDevice in the UPnP device list, and nothing changes until the device
        // appears there.
        @Override
        public void onTick(long l) {
            DebugLog.logInfo("DIRECT-LINK", "倒计时还剩：" + l);
            DebugLog.logInfo("DIRECT-LINK", "检查设备上线");
            Activity activity1 = getActivity();
            if (activity1 == null)
                return;

            DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDevice(LinkDeviceAddActivity.linkDevice.uuid);
            DebugLog.logInfo("DIRECT-LINK", "根据uuid找到设备：" + (deviceItem == null ? "null" : deviceItem.ssidName));
            // Once found, the device is stored as the app's pending device. If the host is a
            // LinkDeviceAddActivity, the device is handed to it before fetchDeviceInfo reads it
            // back through getDevice. With any other host the search keeps running.
            if (deviceItem != null) {
                WAApplication.instance.pendingDevice = deviceItem;

                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    ((LinkDeviceAddActivity) getActivity()).setDevice(deviceItem);
                    // Stops the Wi-Fi poll, which has no more work once the device is found.
                    if (searchTimer != null)
                        searchTimer.cancel();
                    DebugLog.logInfo("DIRECT-LINK", "直连成功");
                    fetchDeviceInfo();
                    /* 搜索到目标设备后停止倒计时 */
                    deviceSearchTimer.cancel();
                }
            }
        }
    };

    /* 10秒超时的倒计时，超时后进入Alexa */
    private CountDownTimer alexaEntryTimer = new CountDownTimer(10000, 500) {
        // A ten-second window started by judgementUpgrade and checked every 500 ms, about 20
        // checks. If no upgrade is seen in that time, onFinish posts intoAlexa to the main thread.
        @Override
        public void onFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("BLE-SETUP", "deviceItem's VersionUpdate:" + device.status.versionUpdate + ", FragBLEConnConfig go to intoAlexa()");
                    intoAlexa();
                }
            });
        }

        @Override
        public void onTick(long l) {
            Activity activity = getActivity();
            if (activity == null)
                return;

            // Each tick reads the current entry for device.uuid from the UPnP device list, not the
            // stored device field. The tick is skipped while that entry is missing.
            DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDevice(device.uuid);
            if (deviceItem == null)
                return;
            DeviceProperty deviceProperty = deviceItem.status;
            // The upgrade path is taken only when the status is present, newVersion is non-empty
            // and versionUpdate is the string "1".
            if (deviceProperty != null && !StringUtils.isEmpty(deviceProperty.newVersion) && deviceItem.status.versionUpdate.equals("1")) {
                {
                    /* 设备需要升级时进入升级流程 */
                    Log.i("BLE-SETUP", "deviceItem's VersionUpdate:" + deviceItem.status.versionUpdate + ", FragBLEConnConfig go to intoAlexa()");
                    // Goes to the device-ready page in upgrade mode instead of Alexa.
                    DeviceReadyPage deviceReadyPage = new DeviceReadyPage();
                    deviceReadyPage.setDevice(deviceItem);
                    deviceReadyPage.setUpgrade(true);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(deviceReadyPage, true, true);
                    // Cancelling here keeps onFinish, and so intoAlexa, from running after the
                    // upgrade page is shown.
                    alexaEntryTimer.cancel();
                }
            }
        }
    };

    /**
     * The root view is inflated once and reused if the view is created again, but views are
     * re-bound and startConnectAp runs again on every call. initViews must come before
     * bindClickListeners, which skips views that are still null. It must also come before
     * startConnectAp, whose spinner uses loadingImage.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directlink_networkconfig_harman, null);
        }
        this.activity = this.getActivity();
        this.initViews();
        this.bindClickListeners();
        this.startConnectAp();
        // Hides the next button, because this step moves on by itself through its callbacks.
        setNextVisible(rootView, false);
        this.initLayout(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // All three timers are cancelled and nulled. The null checks in the poller and in
        // judgementUpgrade then skip them.
        this.hideLoading();

        /* 中断10秒超时的倒计时 */
        if (alexaEntryTimer != null) {
            alexaEntryTimer.cancel();
            alexaEntryTimer = null;
        }

        /* 中断搜索设备倒计时 */
        if (deviceSearchTimer != null) {
            deviceSearchTimer.cancel();
            deviceSearchTimer = null;
        }
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Used on a retry. It asks the static linkDevice to join the scan item's SSID as a hidden
     * network with the given password, and HiddenDirectLinkCallback takes the result.
     */
    private void startHiddenDirectLink(ApScanItem apScanItem, String password) {
        String ssid = apScanItem.ssid;
        DeviceConnector.connectApWithHide(LinkDeviceAddActivity.linkDevice, ssid, password, new HiddenDirectLinkCallback(this, apScanItem));
    }

    /**
     * 查询设备的Alexa登录状态后进入对应页面
     */

    private void intoAlexa() {
        // Picks the next page from the device's Alexa login state. With a null device the whole
        // activity is finished instead. Results arrive in callbacks and are posted to the main
        // thread, and the posted code reads the device field at the time it runs.
        final DeviceItem curDevice = device;
        if (curDevice == null) {
            ((LinkDeviceAddActivity) getActivity()).finishWithAnimation();
            return;
        }

        // With the profile check on, a logged-in device goes to the ready-info page and a loaded
        // profile goes to the Alexa splash page. An error shows a toast and then the splash page
        // with no profile. A null profile leaves the screen as it is.
        if (AppConfig.useAlexaProfileCheck) {
            AlexaPresenter.checkUserInfo(curDevice, new AlexaCallback() {
                @Override
                public void onLoggedIn() {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    if (uiHandler == null) {
                        return;
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            intoSetupPage(device, true);
                        }
                    });

                }

                @Override
                public void onProfileLoaded(final AppSettings profile) {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    if (profile == null) {
                        return;
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            intoAmazonPage(device, profile);
                        }
                    });

                }

                @Override
                public void onError(Exception e) {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.harman_alexa_readyinfo_timeout));
                            intoAmazonPage(device, null);
                        }
                    });
                }
            });

        } else {
            // Otherwise the status string picks the ready-info login state: "login" marks it
            // logged in and "not login" marks it not. Any other status leaves the screen
            // unchanged. An error shows a toast and carries on as not logged in.
            AlexaApi.fetchUserInfo(curDevice, "ALEXA", new AlexaApi.LoginCallback() {
                @Override
                public void onSuccess(final AlexaLoginResult loginResult) {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    if (uiHandler == null) {
                        return;
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loginResult.status.equals("login")) {
                                intoSetupPage(device, true);
                            } else if (loginResult.status.equals("not login")) {
                                intoSetupPage(device, false);
                            }
                        }
                    });

                }

                /* 接口获取失败的话也使用默认的查询执行下一步 */
                @Override
                public void onError(int iErrorCode, Exception e) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.harman_alexa_readyinfo_timeout));
                            intoSetupPage(device, false);
                        }
                    });
                }
            });
        }
    }

    /**
     * 进入失败界面
     */
    final void showFailPage() {
        // Clears the static direct-link flag and replaces this step with the Alexa configure
        // fragment, set up as the first step. It is reached from the search timeout, from a failed
        // connect request, or from a failed state query after the device is found.
        Log.i("DIRECT-LINK", "---进入失败页面");
        LinkDeviceAddActivity.isDirectLink = false;
        AlexaConfigureFragment alexaConfigureFragment = new AlexaConfigureFragment();
        alexaConfigureFragment.setFirstStep(true);
        alexaConfigureFragment.setPopEight(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(alexaConfigureFragment, true);
    }

    /**
     * Reads back the device the search tick just gave the activity, then asks that device for its
     * connect state. Any success counts: the static direct-link flag is set and the result itself
     * is not read.
     */
    private void fetchDeviceInfo() {
        this.device = ((LinkDeviceAddActivity) this.getActivity()).getDevice();
        DeviceConnector.getConnectState(this.device, new HttpClient.ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                Log.i("DIRECT-LINK", "---获取不到信息:" + error);
                showFailPage();
            }

            @Override
            public void onSuccess(Object result) {
                Log.i("DIRECT-LINK", "---进入成功页面");
                LinkDeviceAddActivity.isDirectLink = true;

                // The upgrade check runs only when both safety-mode flags are on; otherwise the
                // flow goes straight to the Alexa pages.
                if (AppConfig.useSafetyMode && AppConfig.useSafetyModeForDevice) {
                    Log.i("DIRECT-LINK", "bUseSafetyModeForDevice = true, FragDirectLinkNetWorkConfig to judgementUpgrade()");
                    judgementUpgrade();
                } else {
                    Log.i("DIRECT-LINK", "bUseSafetyModeForDevice = false, FragDirectLinkNetWorkConfig to intoAlexa()");
                    intoAlexa();
                }

            }
        });
    }

    /* 查询设备是否需要升级，如果需要升级则进入升级流程 */
    private void judgementUpgrade() {
        Log.i("DIRECT-LINK", "deviceItem:" + (device == null ? "null" : device.ssidName));
        final DeviceItem curDevice = device;
        if (curDevice == null) {
            ((LinkDeviceAddActivity) getActivity()).finishWithAnimation();
            return;
        }

        // Cancel and then start restarts the ten-second upgrade window at its full length, even if
        // it was already running. After onDestroy the timer is null and nothing starts.
        if (alexaEntryTimer != null) {
            alexaEntryTimer.cancel();
            alexaEntryTimer.start();
        }
    }

    /**
     * 隐藏进度条
     */
    private void hideLoading() {
        // Posts to the UI thread, so any thread may call it, but the fragment must still have an
        // activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImage.setVisibility(View.INVISIBLE);
                loadingImage.clearAnimation();
            }
        });
    }

    /**
     * Back stops the spinner, then pops two back-stack entries instead of one.
     */
    @Override
    public void onPrevClick() {
        super.onPrevClick();
        hideLoading();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Each listener is bound only if its view was found in initViews.
     */
    public void bindClickListeners() {
        if (this.wifiSettingsView != null) {
            wifiSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system Wi-Fi settings screen through the standard settings action
                    // string.
                    startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }
            });
        }

        if (this.cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops every pending post on uiHandler, including the delayed runnables that
                    // would start the online check or enter Alexa. It then stops the poll and
                    // finishes the activity.
                    Handler handler = uiHandler;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages((Object) null);
                    }

                    hideLoading();
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }

                    if (getActivity() != null) {
                        getActivity().finish();
                    }

                }
            });
        }

    }

    /**
     * Starts the spinner on the UI thread, then sends one of two connect requests. On a retry, the
     * activity's deviceName goes as the password of a hidden-network connect. Otherwise the same
     * values go to sendPasswordToDevice, which sends only if a connect is pending.
     */
    public void startConnectAp() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImage.setVisibility(View.VISIBLE);
                // Makes one full turn about the image centre in 3 seconds. onAnimationEnd starts
                // it again, so the spinner keeps turning until hideLoading clears it.
                RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotation.setRepeatMode(Animation.INFINITE);
                rotation.setDuration(3000);
                rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                rotation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadingImage.startAnimation(rotation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                loadingImage.startAnimation(rotation);
            }
        });

        this.prepareConnect();
        DebugLog.logMessage("DIRECT-LINK", "开始连接AP");
        if (((LinkDeviceAddActivity) this.getActivity()).isRetrying) {
            ApScanItem apScanItem = LinkDeviceAddActivity.linkInfo;
            String password = ((LinkDeviceAddActivity) this.getActivity()).deviceName;
            this.startHiddenDirectLink(apScanItem, password);
        } else {
            this.sendPasswordToDevice(LinkDeviceAddActivity.linkInfo, ((LinkDeviceAddActivity) this.getActivity()).deviceName);
        }
    }

    private void prepareConnect() {
    }

    /**
     * Finds the views and fills in the hint texts. The scan item's SSID is stored hex-encoded and
     * is decoded for display. One hint names the device and the network; the other names the
     * network and holds the clickable key text.
     */
    public void initViews() {
        setTitleText(rootView, getString(R.string.harman_direct_networkconfig_title));
        this.loadingImage = (ImageView) rootView.findViewById(R.id.vimg1);
        this.cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
        this.learnMoreView = (TextView) rootView.findViewById(R.id.tv_learnMore);
        this.wifiSettingsView = (TextView) rootView.findViewById(R.id.tv_wifi);

        new WifiConnectivity(getActivity());
        this.learnMoreView.setText(String.format(this.getString(R.string.harman_direct_networkconfig_hint2), new Object[]{LinkDeviceAddActivity.linkDevice.ssidName, ByteCodec.decodeHexString(LinkDeviceAddActivity.linkInfo.ssid)}));
        String clickKey = this.getString(R.string.harman_direct_networkconfig_autoclickkey);
        String hintText = String.format(this.getString(R.string.harman_direct_networkconfig_hint3), new Object[]{ByteCodec.decodeHexString(LinkDeviceAddActivity.linkInfo.ssid)});
        // The span covers the first place the key text appears in the formatted hint.
        final int keyIndex = hintText.indexOf(clickKey);
        SpannableString spannableHint = new SpannableString(hintText);
        // The span only colours and underlines the key text, and its onClick does nothing. Opening
        // Wi-Fi settings is bound to the whole text view in bindClickListeners.
        ClickableSpan keySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(getResources().getColor(R.color.harman_globalblue_00ABF0));
                paint.setUnderlineText(true);
            }

            @Override
            public void onClick(View view) {
            }
        };
        spannableHint.setSpan(keySpan, keyIndex, keyIndex + clickKey.length(), 33);
        this.wifiSettingsView.setText(spannableHint);
        this.wifiSettingsView.setMovementMethod(LinkMovementMethod.getInstance());


        // Loads the spinner image by resource name. If the lookup returns null, the layout's own
        // background stays.
        Drawable loadingDrawable = DrawableTintUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_amazon_alexa_003");
        if (loadingDrawable != null) {
            this.loadingImage.setBackgroundDrawable(loadingDrawable);
        }

    }


    /**
     * Package-private, and called by the success runnables of both connect callbacks to start the
     * Wi-Fi poll.
     */
    final void checkDeviceOnline(String uuid, ApScanItem item) {
        Log.d("DIRECT-LINK", "检查设备上线");
        this.pollRouterConnection(uuid, item);
    }

    public void setConnectPending(boolean pending) {
        this.connectPending = pending;
    }

    /**
     * Sends the scan item and the given value to the device so it joins the router, once per
     * pending connect. It also passes a flag that is true when the firmware's third version part
     * is at least 5725.
     */
    private void sendPasswordToDevice(ApScanItem item, String ssid) {
        if (!connectPending)
            return;

        connectPending = false;

        Log.d("DIRECT-LINK", "通知设备连接路由器");

        boolean bOver5725 = false;
        String strVersion = "";
        // For example, a normalized firmware of "4.2.5800" (after lowercasing and removing the
        // prefix) splits into three parts, and 5800 is at least 5725, so the flag is true. "4.2"
        // splits into two parts, so strVersion stays empty and the flag stays false.
        String strFwVersion = VersionNormalizer.normalizeVersion(LinkDeviceAddActivity.linkDevice.status.firmware).toLowerCase();
        strFwVersion = strFwVersion.replace("linkplay.", "");
        if (!StringUtils.isEmpty(strFwVersion)) {
            String[] arr = strFwVersion.split("\\.");
            if (arr.length == 3) {
                strVersion = arr[2];
            }
        }

        if (!StringUtils.isEmpty(strVersion) && Integer.parseInt(strVersion) >= 5725) {
            bOver5725 = true;
        }

        DebugLog.logInfo("DIRECT-LINK", "isSafeFW: " + bOver5725);
        // WifiSwitchCallback takes the result, with the scan item for the later online check.
        DeviceConnector.wlanConnectAp(bOver5725, LinkDeviceAddActivity.linkDevice, item, ssid, new WifiSwitchCallback(this, item));
    }

    /**
     * 检查是否成功接入到目标AP上
     */
    private void pollRouterConnection(String uuid, ApScanItem item) {
        // Decodes the target SSID once. Then, after a one-second delay, the Timer's background
        // thread checks every second whether the phone is on that network. Each call makes a new
        // Timer and overwrites searchTimer.
        String decodeSSID = ByteCodec.decodeHexString(item.ssid);
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Off the target network, a running search countdown is cancelled and marked
                // stopped. It then restarts with a full 60 seconds when the phone is back on the
                // network.
                if (!WifiConnectivity.isConnectedToSsid(getActivity().getApplication(), decodeSSID)) {
                    DebugLog.logInfo("DIRECT-LINK", "未连接到目标路由器上");
                    if (deviceSearchTimer != null && deviceSearching) {
                        Log.i("DIRECT-LINK", "取消搜索设备");
                        deviceSearching = false;
                        deviceSearchTimer.cancel();
                    }
                } else if (WAApplication.instance.isAppInForeground()) {
                    /* 配网App置于前台 */
                    DebugLog.logInfo("DIRECT-LINK", "已连接到目标路由器上切应用处于前台");
                    // When the phone is connected and the app is in front, the countdown starts
                    // only if the fragment still has an activity and the countdown is not already
                    // running. While the app is in the background, the poll only logs.
                    if (getActivity() == null) {
                        return;
                    }
                    /* 开启搜索设备倒计时 */
                    if (deviceSearchTimer != null && !deviceSearching) {
                        DebugLog.logInfo("DIRECT-LINK", "开始搜索设备");
                        deviceSearching = true;
                        deviceSearchTimer.start();
                    }
                } else {
                    /* 配网App置于后台 */
                    DebugLog.logInfo("DIRECT-LINK", "已连接到目标路由器上切应用处于后台");
                }
            }
        }, 1000, 1000);
    }

    /**
     * intoAmazonPage and intoSetupPage both make the device the app's selected device, record its
     * version when it is not null, and request silent upgrade before replacing this step. This one
     * opens the Alexa splash page with the profile, which may be null.
     */
    private void intoAmazonPage(DeviceItem selectedDevice, AppSettings profile) {
        WAApplication.instance.selectedDevice = selectedDevice;

        if (selectedDevice != null)
            ReleaseNoteVersions.recordVersion(selectedDevice);

        silentUpgrade(selectedDevice);
        final AlexaSplashFragment mFragment = new AlexaSplashFragment();
        mFragment.setSetupCallback(selectedDevice);
        mFragment.setFromSettings(true);
        mFragment.setProfile(profile);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(mFragment, true);
    }

    /**
     * Opens the Alexa ready-info page for the linked device with the given login state.
     */
    private void intoSetupPage(DeviceItem selectedDevice, boolean isLoggedIn) {
        WAApplication.instance.selectedDevice = selectedDevice;

        if (selectedDevice != null)
            ReleaseNoteVersions.recordVersion(selectedDevice);

        silentUpgrade(selectedDevice);
        final AlexaReadyInfoFragment mFragment = new AlexaReadyInfoFragment();
        mFragment.setDevice(selectedDevice);
        mFragment.setLinked(true);
        mFragment.setLoggedIn(isLoggedIn);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(mFragment, true);
    }

    /**
     * 设置设备的静默升级时间
     */
    private void silentUpgrade(DeviceItem device) {
        // Runs only when silent upgrade is enabled in the config. The time string is "2:0" and is
        // sent as both time arguments; the outcome is only logged.
        if (AppConfig.silentUpgradeEnabled) {
            /* 静默升级 */
            final String slienceUpdateTime = 2 + ":" + 0;
            UpdateChecker.setSilenceUpdateTime(device, slienceUpdateTime, slienceUpdateTime, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    Log.i("Harman", "------Slience Upgrade Successfully!------");
                }

                @Override
                public void onFailure(Exception error) {
                    Log.i("Harman", "------Slience Upgrade Failed------");
                }
            });
        }
    }
}
