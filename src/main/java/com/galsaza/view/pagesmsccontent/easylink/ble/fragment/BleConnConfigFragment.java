/*
 * Runs the Bluetooth LE step of device Wi-Fi setup. It sends the phone's current Wi-Fi SSID and
 * saved password to the chosen BluetoothDevice, waits for the device to appear on the network,
 * then moves the setup activity to the next page. onCreateView starts the spinner, the BLE connect
 * and a 60-second timeout. EasyLinkService events reach bleCallback, which turns them into
 * messages for resultHandler (2 success, 3 failure, -1 close only, -2 service failure), and
 * resultHandler does all page switching. After a BLE success, a Timer polls UpnpDeviceManager for
 * the device for up to 40 seconds, then the fragment either waits up to 10 seconds for upgrade
 * info or goes straight to the Alexa login check.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble.fragment;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSplashFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.core.link.callback.SetupListener;
import com.galsaza.view.pagesmsccontent.easylink.core.link.model.ConnectResult;
import com.galsaza.view.pagesmsccontent.easylink.core.link.protocol.EasyLinkService;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.AlexaConfigureFragment;
import com.galsaza.view.pagesmsccontent.upgrade.DeviceReadyPage;
import com.galsaza.utils.http.HttpClient;
import com.h.alexa.AlexaApi;
import com.h.alexa2.AlexaCallback;
import com.h.alexa2.AlexaPresenter;
import com.app.data.ReleaseNoteVersions;
import com.player.common.logging.debug.DebugLog;
import com.h.callback.UpdateChecker;
import com.data.db.WifiPasswordStore;
import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.app.data.settings.AlexaLoginResult;
import com.app.data.settings.AppSettings;
import com.melvinor.DrawableTintUtils;
import config.AppConfig;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleConnConfigFragment extends EasyLinkStepFragment {
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment; the Alexa callbacks and the version timer use it to run page changes
     * there.
     */
    private Handler mainHandler = new Handler();
    private BluetoothDevice bluetoothDevice;
    private DeviceItem deviceItem;
    private boolean connecting = false;
    private View rootView;
    private EasyLinkService bleConnManager;
    private ConnectTimeoutTimer timeoutTimer;
    /**
     * Guards connected so that the check-and-set in onSuccess lets only the first success start
     * the online check.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    /**
     * Set true by the first onSuccess; after that, onFinish no longer reports a service failure
     * and later successes are ignored.
     */
    private boolean connected;
    /**
     * Polls for the device coming online after BLE success; cancelled by cancelScanTimer, which
     * both the success and failure paths call.
     */
    private Timer timerTask;
    private ImageView loadingAnimView;
    /**
     * Supplies the saved Wi-Fi password; it is created in startLoadingAnim just before
     * tryStartBle, and startBleConnect depends on that order.
     */
    private WifiPasswordStore loadingHelper = null;
    /**
     * One-shot guard so only one connect is issued; onFinish, onSuccess and onError reset it.
     */
    private boolean bleStarted = false;
    /**
     * Connects only if no connect is pending and the activity's static isVisible flag is set;
     * startBleConnect clears that flag, so another attempt needs the activity to set it again.
     */
    private void tryStartBle(){
        if(!bleStarted && LinkDeviceAddActivity.isVisible){
            bleStarted = true;
            startBleConnect();
        }
    }
    /**
     * Goes through runOnUiThread, so it needs an attached activity; it both hides the spinner and
     * stops the self-restarting rotation.
     */
    private void hideLoadingAnim(){
        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                loadingAnimView.setVisibility(View.INVISIBLE);
                loadingAnimView.clearAnimation();
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_ble_conn_config, null);
        // initViews must run first: it creates bleConnManager and finds loadingAnimView, which
        // startLoadingAnim uses right after.
        initViews();
        bindListeners();
        startLoadingAnim();
        initLayout(rootView);
        return rootView;
    }

    /**
     * Stops everything that could still call back after the fragment is gone: both timers, the BLE
     * service, the version check, and any queued result messages that would switch pages.
     */
    @Override
    public void onDestroy() {
        hideLoadingAnim();
        cancelTimeoutTimer();
        cancelScanTimer();

        if (bleConnManager != null) {
            bleConnManager.stop();
            bleConnManager.close();
        }

        if (versionCheckTimer != null) {
            versionCheckTimer.cancel();
            versionCheckTimer = null;
        }

        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while this page is resumed so a 60-second setup is not cut off by
        // the screen timeout; onStop clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 停止本地查找任务
     */
    private void cancelScanTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 停止超时计时器
     */
    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * 跳转到失败页面BleConnFailedFragment
     */
    private void showFailurePage() {
        // Called from the Timer thread; sendEmptyMessage hands the page change to resultHandler's
        // thread.
        DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig ---找不到设备，进入失败页面");
        if (getActivity() == null) {
            return;
        }
        cancelScanTimer();
        // Message 3 leads to the failure page, or to the Alexa configure page after repeated
        // failures.
        resultHandler.sendEmptyMessage(3);
    }

    /**
     * 进入配网成功后的流程
     */
    private void showSuccessPage() {
        // Message 2 leads to the upgrade check or the Alexa step, depending on AppConfig
        // safety-mode flags.
        DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig ---进入成功页面");
        cancelScanTimer();
        resultHandler.sendEmptyMessage(2);
    }


    /**
     * Reads back the device that the online check stored in the activity and closes the activity
     * if there is none. With useAlexaProfileCheck, a loaded profile or an error opens the splash
     * page and a login opens the ready page as logged in. Otherwise the fetched status "login" or
     * "not login" picks the ready page's loggedIn flag.
     */
    private void goIntoAlexa() {
        deviceItem = ((LinkDeviceAddActivity) getActivity()).getDevice();
        if (deviceItem == null) {
            ((LinkDeviceAddActivity) getActivity()).finishWithAnimation();
            return;
        }
        if(AppConfig.useAlexaProfileCheck) {
            AlexaPresenter.checkUserInfo(deviceItem, new AlexaCallback() {
                @Override
                public void onProfileLoaded(AppSettings result) {
                    WAApplication.instance.showLoadingDialog(getActivity(),false,null);
                    // A null profile only hides the loading dialog and leaves this page showing.
                    if(result == null){
                        return;
                    }
                    // Page replacement is posted to mainHandler rather than done in the callback.
                    mainHandler.post(() -> {
                        showAmazonAuth(deviceItem,result);
                    });

                }

                @Override
                public void onLoggedIn() {
                    WAApplication.instance.showLoadingDialog(getActivity(),false,null);
                    if (mainHandler == null) {
                        return ;
                    }
                    mainHandler.post(() -> {
                        showDeviceReady(deviceItem, true);
                    });
                }

                @Override
                public void onError(Exception e) {
                    WAApplication.instance.showLoadingDialog(getActivity(),false,null);
                    mainHandler.post(() -> {
                        showAmazonAuth(deviceItem, null);
                    });
                }
            });
        } else {

            AlexaApi.fetchUserInfo(deviceItem, "ALEXA", new AlexaApi.LoginCallback() {
                @Override
                public void onSuccess(AlexaLoginResult result) {
                    WAApplication.instance.showLoadingDialog(getActivity(),false,null);
                    if (mainHandler == null) {
                        return ;
                    }
                    mainHandler.post(() -> {
                        // Any status other than "login" or "not login" shows no next page.
                        if (result.status.equals("login")) {
                            showDeviceReady(deviceItem, true);
                        } else if (result.status.equals("not login")) {

                            showDeviceReady(deviceItem, false);
                        }
                    });
                }

                @Override
                public void onError(int e, Exception ex) {
                    mainHandler.post(() -> {
                        // On error the user is told the check timed out and still continues, as
                        // not logged in.
                        WAApplication.instance.showToast(getActivity(),true, getString(R.string.harman_alexa_readyinfo_timeout));
                        showDeviceReady(deviceItem, false);
                    });
                }
            });
        }

    }

    /**
     * Gives the device 10 seconds, checked every 500 ms (about 20 checks), to report an upgrade.
     * Each tick looks the device up again by uuid for fresh status. If newVersion is non-empty and
     * versionUpdate is "1", it opens DeviceReadyPage and cancels the timer. If time runs out,
     * onFinish goes to the Alexa step.
     */
    private CountDownTimer versionCheckTimer = new CountDownTimer(10000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {

            if (getActivity() != null) {
                DeviceItem item = UpnpDeviceManager.getInstance().getDevice(deviceItem.uuid);
                DeviceProperty property = item != null ? item.status : null;
                if (property != null) {
                    // Both conditions are needed; for example newVersion set but versionUpdate "0"
                    // keeps waiting.
                    if (!StringUtils.isEmpty(property.newVersion) && item.status.versionUpdate.equals("1")) {
                        DebugLog.logInfo("BLE-SETUP", "FragBLEConnConfig deviceItem's VersionUpdate:" + item.status.versionUpdate + ", FragBLEConnConfig go to intoAlexa()");
                        DeviceReadyPage fragment = new DeviceReadyPage();
                        fragment.setDevice(item);
                        fragment.setFromSettings(true);
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true, true);
                        versionCheckTimer.cancel();
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.logInfo("BLE-SETUP", "FragBLEConnConfig deviceItem's VersionUpdate:" + deviceItem.status.versionUpdate + ", FragBLEConnConfig go to intoAlexa()");
                    //计时结束仍未获取到升级信息，直接进入 Alexa 流程

                    goIntoAlexa();
                }
            });
        }
    };

    /**
     * Cancelling before start restarts the 10-second window from zero if the timer was already
     * running.
     */
    private void judgementUpgrade() {
        deviceItem = ((LinkDeviceAddActivity) getActivity()).getDevice();
        if (deviceItem == null) {
            ((LinkDeviceAddActivity) getActivity()).finishWithAnimation();
            return;
        }
        if (versionCheckTimer != null) {
            versionCheckTimer.cancel();
            versionCheckTimer.start();
        }

    }

    /**
     * Reuses the existing timer when there is one, so a repeat call restarts the full 60 seconds
     * instead of adding a second timer.
     */
    private void startTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.start();
        } else {
            timeoutTimer = new ConnectTimeoutTimer(60000, 1000);
            timeoutTimer.start();
        }
    }

    /**
     * Covers only the BLE phase: onSuccess cancels it, and the online check then has its own
     * 40-second limit. On expiry it closes the BLE service and sends message 3.
     */
    class ConnectTimeoutTimer extends CountDownTimer {
        public ConnectTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig ---等待连接超过规定时间（60s），进入失败页面");
            bleConnManager.close();
            if (resultHandler != null) {
                resultHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            DebugLog.logInfo("BLE-SETUP", "FragBLEConnConfig ---当前连接时间: " + millisUntilFinished);
        }
    }

    /**
     * 发起 BLE Connect 请求
     */
    private void startBleConnect() {
        // Cleared before the null checks, so even a skipped connect uses up the visibility flag.
        LinkDeviceAddActivity.isVisible = false;
        if (bluetoothDevice != null && !connecting) {
            WifiInfo wifiInfo = WifiUtils.currentWifiInfo();
            // getSSID can return the name in quotes; the device gets the stripped name, while the
            // password store is queried with the raw getSSID value.
            String strWifi = wifiInfo.getSSID();
            strWifi = WifiUtils.stripQuotes(strWifi);
            String password = loadingHelper.loadPassword(wifiInfo.getSSID(), true);
            DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig 准备连接，并把密码传入配对设备: " + bluetoothDevice.getAddress() + ",去连接: " + strWifi);
            bleConnManager.connect(bluetoothDevice, strWifi, password, bleCallback);
        }

    }

    /**
     * BLE 配对回调
     */
    private SetupListener bleCallback = new SetupListener() {
        // Maps service events to handler messages. connected is only touched under stateLock, and
        // every page change goes through resultHandler rather than happening here.
        @Override
        public void onStart() {
            // Whatever the log text says, this clears connected and sends -1, whose handler case
            // only closes the service.
            DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig IBleConnCallback---Disconnected");
            stateLock.lock();
            connected = false;
            stateLock.unlock();
            resultHandler.sendEmptyMessage(-1);
        }

        @Override
        public void onStop() {

            DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig IBleConnCallback---Connected");
        }

        @Override
        public void onFinish() {
            DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig IBleConnCallback---BLE Service Failed");
            // A service end after a success is ignored; otherwise -2 opens the failure page marked
            // as a second failure.
            if (connected) {
                return;
            }

            bleStarted = false;
            stateLock.lock();
            stateLock.unlock();
            resultHandler.sendEmptyMessage(-2);
        }

        @Override
        public void onSuccess(ConnectResult res) {
            DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig IBleConnCallback---Success");
            bleStarted = false;
            stateLock.lock();
            // A repeated success returns here, so polling is started at most once per connected
            // state.
            if (connected) {
                stateLock.unlock();
                return;
            }
            connected = true;
            stateLock.unlock();
            // 停止超时计时
            cancelTimeoutTimer();
            checkDeviceAfterBle(res);
        }

        @Override
        public void onError(String errorCode) {
            DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig IBleConnCallback---Failed：" + (StringUtils.isEmpty(errorCode) ? "unknown" : errorCode) + "进入失败页");
            bleStarted = false;
            stateLock.lock();
            connected = false;
            stateLock.unlock();
            resultHandler.sendEmptyMessage(3);
        }

        @Override
        public void onResult(ConnectResult res) {
            // A result with no response text is dropped, so it neither fails nor succeeds the
            // setup.
            if (res == null || res.getResponse() == null) {
                return;
            }
            DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig IBleConnCallback---ReceivedMsg");
            // The response sets errorMessage first, so the failure page from onError (message 3)
            // can show it.
            parseErrorCode(res.getResponse());
            onError(res.getResponse());
        }
    };

    /**
     * 处理配对结果消息
     * 如果配对成功，进入升级检查或 Alexa 流程
     * 如果配对失败，那么跳到BleConnFailedFragment
     */
    private Handler resultHandler = new ConfigHandler();

    /**
     * Handles 2 (success: close BLE, then upgrade check or Alexa), 3 (failure page), -1 (close BLE
     * only) and -2 (service failure page with error 07).
     */
    private class ConfigHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLog.logMessage("BLE-SETUP", "FragBLEConnConfig Config, type:" + msg.what);
            switch (msg.what) {
                case 2:
                    // Skips navigation when the fragment is no longer attached, since replacing
                    // pages needs the activity.
                    if (!isAdded()) {
                        return;
                    }
                    bleConnManager.close();
                    if (AppConfig.useSafetyMode && AppConfig.useSafetyModeForDevice) {
                        DebugLog.logInfo("BLE-SETUP", "FragBLEConnConfig bUseSafetyModeForDevice = true, FragBLEConnConfig go to judgementUpgrade()");
                        judgementUpgrade();
                    } else {
                        DebugLog.logInfo("BLE-SETUP", "FragBLEConnConfig bUseSafetyModeForDevice = false, FragBLEConnConfig go to intoAlexa()");
                        goIntoAlexa();
                    }
                    break;
                case 3:
                    if (!isAdded()) {
                        return;
                    }
                    // pageIndex is a static counter on the activity. For example, starting from 0
                    // the first failure makes it 1 and shows BleConnFailedFragment; the next makes
                    // it 2 and goes to AlexaConfigureFragment instead.
                    LinkDeviceAddActivity.pageIndex++;
                    bleConnManager.close();
                    if (LinkDeviceAddActivity.pageIndex > 1) {
                        AlexaConfigureFragment f = new AlexaConfigureFragment();
                        f.setFirstStep(true);
                        f.setPopFour(true);
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, true);
                    } else {
                        BleConnFailedFragment fragment = new BleConnFailedFragment();
                        // errorMessage is whatever parseErrorCode last set; after a timeout or a
                        // plain onError with no parsed response it can be null, and the failed
                        // page then keeps its hint hidden.
                        fragment.setErrorMessage(errorMessage);
                        ((LinkDeviceAddActivity) getActivity()).hint = errorMessage;
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                    }
                    break;
                case -1:
                    bleConnManager.close();
                    break;
                case -2:
                    bleConnManager.close();
                    // BLE 配对失败错误码
                    BleConnFailedFragment fragment = new BleConnFailedFragment();
                    // Marks the page so its retry pops three back-stack entries instead of two.
                    fragment.setSecondFailure(true);
                    fragment.setErrorMessage(getActivity().getString(R.string.ble_link_error_07));
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                    break;
            }
        }
    }

    /**
     * Stops the spinner, timers and BLE service before popping this page, so no callback navigates
     * afterwards.
     */
    @Override
    public void onPrevClick() {
        super.onPrevClick();
        hideLoadingAnim();
        cancelTimeoutTimer();
        cancelScanTimer();
        if (bleConnManager != null) {
            bleConnManager.stop();
            bleConnManager.close();
        }
        if(getActivity()!= null)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * bind all kinds of listeners
     */
    public void bindListeners() {
        // The cancel button behaves exactly like back.
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrevClick();
            }
        });
    }

    /**
     * Besides the spinner, this is where setup begins: it creates the password store, tries the
     * BLE connect and starts the 60-second timeout.
     */
    public void startLoadingAnim() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimView.setVisibility(View.VISIBLE);
                // Rotates a full turn around the view's centre; the listener restarts it on every
                // end, so the 3-second spin keeps going until clearAnimation.
                final RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                rotateAnimation.setRepeatMode(Animation.INFINITE);
                rotateAnimation.setDuration(3 * 1000);
                rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadingAnimView.startAnimation(rotateAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                loadingAnimView.startAnimation(rotateAnimation);
            }
        });

        loadingHelper = new WifiPasswordStore(getActivity());
        tryStartBle();
        startTimeoutTimer();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        // The service is created here so it exists before startLoadingAnim calls connect.
        bleConnManager = new EasyLinkService(getActivity());
        setTitleText(rootView, getString(R.string.harman_ble_config_title));
        loadingAnimView = (ImageView) rootView.findViewById(R.id.loading_anim);
        Drawable drawable = DrawableTintUtils.getDrawableByName(WAApplication.instance,0,"sourcemanage_amazon_alexa_003");
        if(drawable!=null)
            loadingAnimView.setBackgroundDrawable(drawable);
        // Stays hidden until the runnable posted by startLoadingAnim shows it.
        loadingAnimView.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike back, this finishes the whole setup activity after stopping the BLE work.
     */
    @Override
    public void onNextClick() {
        super.onNextClick();
        hideLoadingAnim();
        cancelTimeoutTimer();
        cancelScanTimer();
        if (bleConnManager != null) {
            bleConnManager.stop();
            bleConnManager.close();
        }
        if(getActivity()!= null)
            getActivity().finish();
    }

    /**
     * Must be set before the view is created; with no device, no connect is sent and the 60-second
     * timeout ends on the failure page.
     */
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Written by parseErrorCode and read by handler case 3 for the failure page and the activity
     * hint.
     */
    private String errorMessage = null;

    /**
     * Matches the response by prefix, for example "LP0.1:NETRES:ERR:CODE:03..." selects
     * ble_link_error_03. A response matching none of the seven prefixes leaves errorMessage as it
     * was.
     */
    private void parseErrorCode(String errorCode) {
        if (errorCode.startsWith("LP0.1:NETRES:ERR:CODE:01")) {
            errorMessage = getActivity().getString(R.string.ble_link_error_01);
        }
        else if (errorCode.startsWith("LP0.1:NETRES:ERR:CODE:02")) {
            errorMessage = getActivity().getString(R.string.ble_link_error_02);
        }
        else if (errorCode.startsWith("LP0.1:NETRES:ERR:CODE:03")) {
            errorMessage = getActivity().getString(R.string.ble_link_error_03);
        }
        else if (errorCode.startsWith("LP0.1:NETRES:ERR:CODE:04")) {
            errorMessage = getActivity().getString(R.string.ble_link_error_04);
        }
        else if (errorCode.startsWith("LP0.1:NETRES:ERR:CODE:05")) {
            errorMessage = getActivity().getString(R.string.ble_link_error_05);
        }
        else if (errorCode.startsWith("LP0.1:NETRES:ERR:CODE:06")) {
            errorMessage = getActivity().getString(R.string.ble_link_error_06);
        }
        else if (errorCode.startsWith("LP0.1:NETRES:ERR:CODE:07")) {
            errorMessage = getActivity().getString(R.string.ble_link_error_07);
        }
        DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig IBleConnCallback---errorCode:" + errorCode + "errorMessage: " + errorMessage);
    }

    /**
     * Broadcasts the device IP as IPSCAN_NOTIFY_DEVICE, then polls every 3 seconds from time zero
     * for the uuid. Checks run at 0, 3, and so on up to 39 seconds (14 checks), and the run at 42
     * seconds exceeds 40000 ms and fails.
     */
    private void checkDeviceAfterBle(ConnectResult res) {
        DebugLog.logDebug("BLE-SETUP", "FragBLEConnConfig checkDeviceAfterBle 检测设备上线，最多40秒");
        final String uuid = res.getUuid();
        String ip = res.getIp();
        Intent intent = new Intent("IPSCAN_NOTIFY_DEVICE");
        intent.putExtra("ip", ip);
        getActivity().sendBroadcast(intent);
        // A previous poller is cancelled so that only one Timer reports a result.
        if (timerTask != null) {
            timerTask.cancel();
        }
        final long startTime = System.currentTimeMillis();
        timerTask = new Timer();
        timerTask.schedule(new TimerTask() {
            @Override
            public void run() {
                long curTime = System.currentTimeMillis();
                DebugLog.logInfo("BLE-SETUP", "FragBLEConnConfig ---当前上线等待时间: " + curTime);
                if ((curTime - startTime) > 40000L) {
                    showFailurePage();

                } else {
                    DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDevice(uuid);
                    if (deviceItem != null) {
                        DebugLog.logInfo("BLE-SETUP", "FragBLEConnConfig ---BLE 设备已上线，配网成功");
                        ((LinkDeviceAddActivity) getActivity()).setDevice(deviceItem);
                        showSuccessPage();
                    }
                }
            }
        }, 0, 3000);
    }

    /**
     * 显示设备就绪页
     * @param deviceItem
     * @param loggedIn
     */
    private void showDeviceReady(DeviceItem deviceItem, boolean loggedIn){
        // Publishes the device as the app's current device, records its version and requests the
        // silent-upgrade window before the ready page opens.
        WAApplication.instance.currentDevice = deviceItem;
        if( deviceItem != null ){
            ReleaseNoteVersions.recordVersion(deviceItem);
        }
        silentUpgrade(deviceItem);


        AlexaReadyInfoFragment fragment = new AlexaReadyInfoFragment();
        fragment.setDevice(deviceItem);
        fragment.setLinked(true);
        fragment.setLoggedIn(loggedIn);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
    }



    /**
     * Same preparation as showDeviceReady, but opens the splash page with the loaded profile,
     * which is null after an error.
     */
    private void showAmazonAuth(DeviceItem deviceItem,AppSettings profile){
        WAApplication.instance.currentDevice = deviceItem;
        if (deviceItem != null) {
            ReleaseNoteVersions.recordVersion(deviceItem);
        }
        silentUpgrade(deviceItem);

        AlexaSplashFragment fragment = new AlexaSplashFragment();
        fragment.setSetupCallback(deviceItem);
        fragment.setFromSettings(true);
        fragment.setProfile(profile);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
    }

    private void silentUpgrade(DeviceItem device){
        if(AppConfig.silentUpgradeEnabled ) {
            // The int literal 00 is 0, so hourMin is "2:0" and is passed as both the start and the
            // end time.
            String hourMin = 2 + ":" + 00;
            UpdateChecker.setSilenceUpdateTime(device, hourMin, hourMin, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    DebugLog.logInfo("BLE-SETUP","FragBLEConnConfig ------Slience Upgrade Successfully!------");
                }

                @Override
                public void onFailure(Exception error) {
                    DebugLog.logInfo("BLE-SETUP","FragBLEConnConfig ------Slience Upgrade Failed------");
                }
            });
        }
    }
}
