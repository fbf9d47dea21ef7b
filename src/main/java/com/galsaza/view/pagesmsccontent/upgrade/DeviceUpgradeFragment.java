/*
 * Drives a device firmware upgrade screen within the device-add flow. initViews starts
 * UpdateChecker with upgradeListener, whose onProgress hands off to FirmwareUpdater with
 * upgradeCallback, and both listeners turn device events into one of seven UPGRADE_* states that
 * showUpgradeState draws on the UI thread. DownloadTimer is a 180-second watchdog that each
 * download or upgrade report restarts or cancels; when it expires, it fails whichever step
 * upgradeStatus holds. When the update reports completion, the device is dropped from the
 * registries, SearchThread polls every 5 seconds for the same uuid, and SearchTimer counts down
 * 180 seconds; whichever finishes first decides between success and connection failure. setDevice
 * and setAlexa must be called before the view is created, because initViews reads device once to
 * start the check.
 */
package com.galsaza.view.pagesmsccontent.upgrade;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.data.ReleaseNoteVersions;
import com.h.alexa.AlexaApi;
import com.h.callback.FirmwareUpdater;
import com.h.callback.ProgressListener;
import com.h.callback.UpdateChecker;
import com.h.callback.UpdateStatus;
import com.player.common.logging.debug.DebugLog;
import com.data.model.DeviceItem;
import com.data.model.DeviceListManager;
import com.data.model.DeviceProperty;
import com.app.data.settings.AlexaLoginResult;
import com.app.data.settings.AppSettings;
import com.h.e.device.DeviceActionNotifier;
import com.h.ui.dialog.LinkOkNewDialog;
import com.h.alexa2.AlexaCallback;
import com.h.alexa2.AlexaPresenter;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaPlayerController;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.upnp.ControlInfoCallback;
import com.galsaza.utils.FirmwareUpdateWithApp.UpgradeChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.view.pagesmsccontent.amazon.AlexaFinalFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSplashFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.DeviceOptionMenuActivity;

import java.util.Map;

import org.teleal.cling.model.meta.Device;

import config.AppConfig;

/**
 * Extends EasyLinkStepFragment, whose initLayout, setPrevVisible, setTitleVisible and setTitleText
 * helpers set up the shared step header, and overrides its onPrevClick and onNextClick actions
 * below.
 */
public class DeviceUpgradeFragment extends EasyLinkStepFragment {
    /**
     * Inflated only on the first onCreateView call and reused afterwards; initViews looks up every
     * child view through it.
     */
    private View rootView = null;
    private ImageView bgImage;
    private Button doneButton;
    private Button retryButton;
    private Button connectionFailedButton;
    private Button skipButton;
    private RelativeLayout mainLayout;
    private RelativeLayout failedLayout;
    private RelativeLayout successLayout;
    private TextView typeText;
    private TextView percentText;
    private TextView restartText;
    private TextView upgradeTimeText;
    private TextView hintText;
    private TextView failedHint1;
    private TextView failedHint2;
    /**
     * Created anew on each onNextClick outside a failure state; kept in a field only so onDestroy
     * can dismiss it if it is still showing.
     */
    private LinkOkNewDialog cancelDialog;

    private Handler handler;
    /**
     * Set only by SearchThread when the rebooted device answers with a status; intoAlexa closes
     * the activity while it is still null.
     */
    private DeviceItem foundDevice;
    /**
     * Created in initViews, started when the update reports completion, and stopped only through
     * its running flag.
     */
    private SearchThread searchThread;
    private SearchTimer searchTimer;
    private DownloadTimer downloadTimer;
    /**
     * Set by setDevice before the view is built; when it is null, initViews shows the
     * connection-failed state at once and starts no check.
     */
    private DeviceItem device = null;
    private boolean alexa = false;

    /**
     * Last reboot seconds, upgrade percentage and download percentage handed to showUpgradeState;
     * these three fields are only written.
     */
    private int rebootCountdown;
    private int upgradeProgress;
    private int downloadPercent;
    /**
     * Last state passed to showUpgradeState, -1 before the first. DownloadTimer.onFinish,
     * onNextClick and the status-5 branch of onItemFailed read it to choose which failure to show.
     */
    private int upgradeStatus = -1;
    /**
     * Once true, showRebootCountdown ignores further ticks. Both SearchTimer expiry and
     * SearchThread's success set it, so a late tick cannot draw the countdown over the final
     * screen.
     */
    private boolean rebootTimedOut = false;
    /**
     * Simulated download percentage, raised by onPollTick. It is never reset, so it keeps its
     * value for the life of the fragment.
     */
    private float progress = 0f;
    /**
     * SearchThread looks devices up by this uuid, so it must be copied from device before the
     * thread starts.
     */
    private String uuid = "";
    private String deviceName = "";
    /**
     * Stays empty here; it appears only in SearchThread's log line.
     */
    private String currentVersion = "";
    private String destVersion = "";
    /**
     * 0 by default, 1 when the device reports a version update, 4 when its build is "backup". The
     * build test runs second, so a backup build with an update ends as 4. The value is only
     * logged.
     */
    private int upgradeType = 0;

    {
        // Bound to the main looper in an instance initializer, so it exists before any callback
        // and every Runnable posted to it runs on the UI thread; releaseResources clears its
        // queue.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the global suspended flag and keeps the screen on for the whole upgrade;
        // releaseResources undoes both.
        WAApplication.suspended = true;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.act_device_new_upgrade, null);
        }
        // Both timers last 180000 ms (3 minutes) and tick every 1000 ms. They are built before
        // initViews because initViews may start downloadTimer right away.
        searchTimer = new SearchTimer(180000, 1000);
        downloadTimer = new DownloadTimer(180000, 1000);
        // initViews must run first, because bindClickListeners and startBgRotation use the views
        // it looks up.
        initViews();
        bindClickListeners();
        startBgRotation();
        initLayout(rootView);
        setPrevVisible(rootView, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the flags, the handler queue and the search loop first, then the dialog and both
        // timers, so no countdown callback runs after the fragment is gone.
        releaseResources();
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }

        if (downloadTimer != null) {
            downloadTimer.cancel();
            downloadTimer = null;
        }
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Undoes onCreate's global flag and screen-on flag, resets UpgradeChecker.paused, stops
     * SearchThread's loop and drops every Runnable posted to handler. The Alexa navigation methods
     * also call it, so those flags are cleared before the next screen appears.
     */
    private void releaseResources() {
        WAApplication.suspended = false;
        // Only signals the loop; the thread leaves after its current sleep ends and the while test
        // runs again.
        searchThread.running = false;
        UpgradeChecker.paused = false;
        handler.removeCallbacksAndMessages(null);
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Removes the application's current device from both device registries and notifies listeners,
     * so a device with that uuid must be discovered again before SearchThread can find it. Does
     * nothing once the fragment is detached.
     */
    private void releaseDevice() {
        if (getActivity() == null || !isAdded()) return;
        DeviceItem cur = WAApplication.instance.currentDevice;
        if (cur != null) {
            String uuid = cur.uuid;
            WAApplication.deviceService.removeDeviceByUuid(uuid);
            UpnpDeviceManager.getInstance().removeDevice(uuid);
            DeviceActionNotifier.getInstance().notifyDeviceRemoved();
        }
    }

    /**
     * Picks the Alexa screen for the device found after the reboot. With the profile check
     * enabled, AlexaPresenter decides: login with the loaded settings, the ready page when already
     * logged in, or login without settings after a timeout toast on error. Otherwise AlexaApi
     * reports the login status. Navigation is posted to handler so that it runs on the main
     * thread.
     */
    private void intoAlexa() {
        // No device was found again after the reboot, so the activity is closed instead of opening
        // an Alexa page.
        if (foundDevice == null) {
            ((LinkDeviceAddActivity) getActivity()).finishWithAnimation();
            return;
        }

        if (AppConfig.useAlexaProfileCheck) {
            AlexaPresenter.checkUserInfo(foundDevice, new AlexaCallback() {
                @Override
                public void onProfileLoaded(final AppSettings settings) {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    // A null profile hides the loading dialog and leaves the user on this screen.
                    if (settings == null) {
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            enterAlexaLogin(foundDevice, settings);
                        }
                    });
                }

                @Override
                public void onLoggedIn() {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    if (handler == null) {
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            enterAlexaPage(foundDevice, true);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.harman_alexa_readyinfo_timeout));
                            enterAlexaLogin(foundDevice, null);
                        }
                    });
                }
            });

        } else {

            AlexaApi.fetchUserInfo(foundDevice, "ALEXA", new AlexaApi.LoginCallback() {
                @Override
                public void onSuccess(final AlexaLoginResult alexaLoginResult) {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    if (handler == null) {
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the exact statuses "login" and "not login" navigate; any other
                            // status leaves this screen showing.
                            if (alexaLoginResult.status.equals("login")) {
                                enterAlexaPage(foundDevice, true);

                            } else if (alexaLoginResult.status.equals("not login")) {

                                enterAlexaPage(foundDevice, false);
                            }
                        }
                    });
                }

                @Override
                public void onError(int i, Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.harman_alexa_readyinfo_timeout));
                            enterAlexaPage(foundDevice, false);
                        }
                    });
                }
            });

        }
    }

    /**
     * Wires the four result buttons. Skip, connection-failed and done outside Alexa mode all
     * finish the activity with result code 1020 and a DeviceOptionMenuActivity intent, then slide
     * out; retry pops this fragment off the back stack.
     */
    public void bindClickListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In Alexa mode, safety mode goes through intoAlexa, which needs foundDevice from
                // SearchThread. Otherwise AlexaFinalFragment opens for the device given to
                // setDevice.
                if (isAlexa()) {
                    if (AppConfig.useSafetyModeForDevice) {
                        DebugLog.logInfo("VENDOR_UPGRADE", "bUseSafetyModeForDevice = true, FragDeviceUpgrade go to intoAlexa()");
                        intoAlexa();
                    } else {
                        AlexaFinalFragment fragment = new AlexaFinalFragment();
                        fragment.setSetupCallback(device);
                        fragment.setFromSettings(isAlexa());
                        // This branch does not call releaseResources, so it clears the screen-on
                        // flag itself before leaving.
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                    }

                } else {
                    if (getActivity() != null) {
                        Intent deviceOptionMenuIntent = new Intent(getActivity(), DeviceOptionMenuActivity.class);
                        getActivity().setResult(1020, deviceOptionMenuIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
                    }
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        connectionFailedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent deviceOptionMenuIntent = new Intent(getActivity(), DeviceOptionMenuActivity.class);
                    getActivity().setResult(1020, deviceOptionMenuIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent deviceOptionMenuIntent = new Intent(getActivity(), DeviceOptionMenuActivity.class);
                    getActivity().setResult(1020, deviceOptionMenuIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
                }
            }
        });
    }

    /**
     * Spins the background image one full turn every 1500 ms around its own centre, repeating
     * forever at constant speed because of the linear interpolator.
     */
    public void startBgRotation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1500);
        animation.setInterpolator(new LinearInterpolator());
        bgImage.setAnimation(animation);
    }

    /**
     * Looks up the views, derives upgradeType, destVersion, uuid and deviceName from device, then
     * starts the update check with upgradeListener together with the download watchdog.
     */
    public void initViews() {
        bgImage = (ImageView) rootView.findViewById(R.id.vbg);
        doneButton = (Button) rootView.findViewById(R.id.vbtn_done);
        retryButton = (Button) rootView.findViewById(R.id.vbtn_retry);
        connectionFailedButton = (Button) rootView.findViewById(R.id.vbtn_connection_failed);
        skipButton = (Button) rootView.findViewById(R.id.vbtn_failed_skip);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.upgrade_main);
        failedLayout = (RelativeLayout) rootView.findViewById(R.id.upgrade_failed);
        successLayout = (RelativeLayout) rootView.findViewById(R.id.upgrade_successfully);
        restartText = (TextView) rootView.findViewById(R.id.now_restart);
        typeText = (TextView) rootView.findViewById(R.id.now_type);
        percentText = (TextView) rootView.findViewById(R.id.now_percent);
        upgradeTimeText = (TextView) rootView.findViewById(R.id.upgrade_time);
        hintText = (TextView) rootView.findViewById(R.id.upgrade_hint);
        failedHint1 = (TextView) rootView.findViewById(R.id.upgrade_failed_hint1);
        failedHint2 = (TextView) rootView.findViewById(R.id.upgrade_failed_hint2);

        // Starts with "5" in the remaining-time template; showUpgradeState replaces it for each
        // state.
        upgradeTimeText.setText(String.format(getResString(R.string.harman_updatespeaker_time), "5"));

        searchThread = new SearchThread();
        setTitleVisible(rootView, true);
        setTitleText(rootView, getResString(R.string.harman_updatespeaker_title));

        if (device != null) {
            if (device.status.isVersionUpdate()) {
                upgradeType = 1;
                // Lower-cases newVersion and removes every occurrence of one fixed prefix; the
                // result is only logged.
                destVersion = device.status.newVersion.toLowerCase().replace("linkplay.", "");
                DebugLog.logInfo("VENDOR_UPGRADE", "---DestVersion---: " + destVersion);
            }

            if (device.status.build.equals("backup")) {
                upgradeType = 4;
            }

            DebugLog.logInfo("VENDOR_UPGRADE", "upgradeType = " + upgradeType);

            uuid = device.uuid;
            deviceName = device.name;
            // Falls back from name to ssidName and then to "UNKNOWN", each time when the text is
            // blank after trimming.
            if (deviceName.trim().length() == 0) {
                deviceName = device.ssidName;
                if (deviceName.trim().length() == 0) {
                    deviceName = "UNKNOWN";
                }
            }

            // The check and the watchdog start together. If the timer runs out while upgradeStatus
            // is still -1, because no report has arrived, its onFinish changes nothing.
            UpdateChecker.startUpdateCheck(device, upgradeListener);
            if (downloadTimer != null) {
                downloadTimer.start();
            }
        } else {
            deviceName = "";
            DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + getResString(R.string.harman_updatespeaker_failed7));
            setUpgradeState(UPGRADE_CONNECT_FAILED);
        }
    }

    public boolean isAlexa() {
        return alexa;
    }

    @Override
    public void onPrevClick() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Shows SearchTimer's remaining seconds on the reboot screen, for example 179 one second after
     * start; it returns early once rebootTimedOut is set.
     */
    private void showRebootCountdown(int secondsLeft) {
        if (rebootTimedOut) {
            return;
        }
        DebugLog.logInfo("VENDOR_UPGRADE", "updateRebootStatus " + secondsLeft);
        this.rebootCountdown = secondsLeft;
        showUpgradeState(UPGRADE_REBOOT, 0, secondsLeft);
    }

    /**
     * In a failure state the header's next action leaves with the same result as the failure
     * buttons. In any other state, success and -1 included, it asks for confirmation before
     * cancelling the update.
     */
    @Override
    public void onNextClick() {
        if (getActivity() != null) {
            if (upgradeStatus == UPGRADE_FAILED
                    || upgradeStatus == UPGRADE_DOWNLOAD_FAILED
                    || upgradeStatus == UPGRADE_CONNECT_FAILED) {
                Intent deviceOptionMenuIntent = new Intent(getActivity(), DeviceOptionMenuActivity.class);
                getActivity().setResult(1020, deviceOptionMenuIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
                return;
            }
        }

        if (getActivity() != null) {
            cancelDialog = new LinkOkNewDialog(getActivity());
            cancelDialog.setTitle(getResString(R.string.harman_updatespeaker_dlg_title));
            cancelDialog.setAlias(getResString(R.string.harman_updatespeaker_dlg_hint));
            cancelDialog.setButtonTexts(getResString(R.string.harman_dlg_rightbtn), getResString(R.string.harman_dlg_leftbtn));
            cancelDialog.setListener(new LinkOkNewDialog.LinkOkNewDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (device != null) {
                        // The reply is parsed only for logging. Any non-empty reply sets
                        // updateRunning and finishes the activity. A null or empty reply or a
                        // failed request leaves the activity open, and the dialog is dismissed in
                        // every case.
                        UpdateChecker.cancelUpdate(device, new HttpClient.ResponseCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                if (null == result) return;

                                HttpResponse
                                        response = (HttpResponse) result;
                                String text = response.text;

                                if (StringUtils.isEmpty(text)) return;

                                if (text != null && !text.equals("")) {
                                    UpdateStatus updateStatus = UpdateStatus.parse(text);
                                    if (updateStatus != null) {
                                        if (updateStatus.result == 0) {
                                            DebugLog.logInfo("VENDOR_UPGRADE", "---Cancel Being Successfully---");
                                        } else {
                                            DebugLog.logInfo("VENDOR_UPGRADE", "---Cancel Being Failed---");
                                        }
                                    }
                                }
                                UpdateChecker.updateRunning = true;

                                if (getActivity() != null) {
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
                                }
                            }

                            @Override
                            public void onFailure(Exception error) {
                            }
                        });
                    }

                    dialog.dismiss();
                }
            });
            cancelDialog.show();
        }
    }

    /**
     * Must be called before the view is created, because initViews reads device only once.
     */
    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    /**
     * Decides what the done button does after a successful upgrade.
     */
    public void setAlexa(boolean alexa) {
        this.alexa = alexa;
    }


    /**
     * Rejects percentages outside 0 to 100, so -1 or 101 changes no state. The remaining-time text
     * is fixed at "5", and the type argument is not shown.
     */
    private void updateDownloadStatus(int percent, String type) {
        DebugLog.logInfo("VENDOR_UPGRADE", "updateDownloadStatus " + percent);
        if (percent < 0 || percent > 100) {
            return;
        }
        downloadPercent = percent;
        showUpgradeState(UPGRADE_DOWNLOAD, percent, 5);
    }

    /**
     * Values stored in upgradeStatus. DOWNLOAD and UPGRADE use the progress layout, REBOOT uses it
     * with the countdown, SUCCESS shows the success layout, FAILED and DOWNLOAD_FAILED share the
     * failure layout, and CONNECT_FAILED reuses the progress layout with the connection-failed
     * texts.
     */
    final static int UPGRADE_DOWNLOAD = 0;
    final static int UPGRADE_UPGRADE = 1;
    final static int UPGRADE_REBOOT = 2;
    final static int UPGRADE_SUCCESS = 3;
    final static int UPGRADE_FAILED = 4;
    final static int UPGRADE_DOWNLOAD_FAILED = 5;
    final static int UPGRADE_CONNECT_FAILED = 6;

    /**
     * Records the state at once on the calling thread and applies the views on the UI thread, so
     * timers, worker threads and HTTP callbacks can all call it. Each case sets all three layouts,
     * so the last call shown wins. Once detached it returns before recording, which leaves
     * upgradeStatus unchanged.
     */
    private synchronized void showUpgradeState(final int state, final int progress, final int seconds) {
        if (getActivity() == null || !isAdded()) return;
        upgradeStatus = state;
        switch (state) {
            case UPGRADE_CONNECT_FAILED:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.setVisibility(View.VISIBLE);
                        successLayout.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.GONE);
                        // No other case hides this button again.
                        connectionFailedButton.setVisibility(View.VISIBLE);
                        restartText.setVisibility(View.VISIBLE);
                        upgradeTimeText.setVisibility(View.INVISIBLE);

                        hintText.setText(getString(R.string.harman_updatespeaker_connection_failed_hint2));
                        percentText.setText("");
                        typeText.setText("");

                        restartText.setText(getString(R.string.harman_updatespeaker_connection_failed_hint_new));
                    }
                });
                break;
            case UPGRADE_REBOOT:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.setVisibility(View.VISIBLE);
                        successLayout.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.GONE);
                        restartText.setVisibility(View.VISIBLE);
                        hintText.setText(getString(R.string.harman_updatespeaker_hint2));
                        percentText.setText("");
                        typeText.setText("");
                        // seconds comes from SearchTimer, so, for example, 120 fills the seconds
                        // template with "120".
                        upgradeTimeText.setText(String.format(getString(R.string.harman_updatespeaker_timesec), seconds + ""));
                    }
                });
                break;
            case UPGRADE_FAILED:
            case UPGRADE_DOWNLOAD_FAILED:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.setVisibility(View.GONE);
                        successLayout.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.VISIBLE);
                        failedHint1.setText(getString(R.string.harman_updatespeaker_download_failed_hint1));
                        failedHint2.setText(getString(R.string.harman_updatespeaker_download_failed_hint2));
                    }
                });
                break;
            case UPGRADE_DOWNLOAD:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.setVisibility(View.VISIBLE);
                        successLayout.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.GONE);
                        restartText.setVisibility(View.GONE);
                        // progress here is the method parameter, not the simulated progress field.
                        percentText.setText(progress + "%");
                        upgradeTimeText.setText(String.format(getString(R.string.harman_updatespeaker_time), "5"));
                        typeText.setText(getString(R.string.harman_updatespeaker_download));
                        hintText.setText(getString(R.string.harman_updatespeaker_hint1));
                    }
                });
                break;
            case UPGRADE_UPGRADE:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.setVisibility(View.VISIBLE);
                        successLayout.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.GONE);
                        restartText.setVisibility(View.GONE);
                        percentText.setText(progress + "%");
                        upgradeTimeText.setText(String.format(getString(R.string.harman_updatespeaker_time), seconds + ""));
                        typeText.setText(getString(R.string.harman_updatespeaker_upgrade));
                        hintText.setText(getString(R.string.harman_updatespeaker_hint1));
                    }
                });
                break;
            case UPGRADE_SUCCESS:
                // Only swaps layouts; the done button on the success layout decides where to go
                // next.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.setVisibility(View.GONE);
                        successLayout.setVisibility(View.VISIBLE);
                        failedLayout.setVisibility(View.GONE);
                    }
                });
            default:
                break;
        }
    }

    /**
     * Used for states whose drawing ignores the progress and seconds arguments.
     */
    private void setUpgradeState(int state) {
        showUpgradeState(state, 0, 0);
    }

    /**
     * Posts the remaining-time text to the UI thread, since update callbacks may call it from other
     * threads. It then posts the upgrade state with "2".
     */
    private void updateUpgradeStatus(int progress, String type) {
        upgradeTimeText.post(new Runnable() {
            @Override
            public void run() {
                upgradeTimeText.setText(String.format(getResString(R.string.harman_updatespeaker_time), "2"));
            }
        });
        DebugLog.logInfo("VENDOR_UPGRADE", "updateUpgradeStatus " + progress);
        // A positive upgrade percentage means the download is finished, so downloadPercent becomes
        // 100. A 0, as onDownloadStart sends, leaves it as it was.
        if (progress > 0
                && progress <= 100) {
            downloadPercent = 100;
        }
        upgradeProgress = progress;
        showUpgradeState(UPGRADE_UPGRADE, progress, 2);
    }

    /**
     * When enabled, sets both the start and the end of the device's silent-update window to "2:0",
     * built from single digits. The reply is only logged.
     */
    private void sendSilentUpgrade(DeviceItem deviceItem) {
        if (AppConfig.silentUpgradeEnabled) {
            String startTimeString = new StringBuilder().append(2).append(":").append(0).toString();
            String endTimeString = new StringBuilder().append(2).append(":").append(0).toString();
            UpdateChecker.setSilenceUpdateTime(deviceItem, startTimeString, endTimeString, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    Log.i("VENDOR_UPGRADE", "------Slience Upgrade Successfully!------");
                }

                @Override
                public void onFailure(Exception error) {
                    Log.i("VENDOR_UPGRADE", "------Slience Upgrade Failed------");
                }
            });
        }
    }

    /**
     * Receives UpdateChecker's reports for the check started in initViews. Each report cancels or
     * restarts DownloadTimer, so the 180-second watchdog measures time since the last report.
     * onProgress hands over to FirmwareUpdater with upgradeCallback.
     */
    private final ProgressListener upgradeListener = new ProgressListener() {
        @Override
        public void onStart() {
            DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + getResString(R.string.harman_updatespeaker_type4));
            if (downloadTimer != null) {
                // Cancelling before start restarts the countdown from the full 180 seconds.
                downloadTimer.cancel();
                downloadTimer.start();
            }
        }

        @Override
        public void onProgress() {
            // Stops the watchdog before handing over to FirmwareUpdater.
            if (downloadTimer != null) {
                downloadTimer.cancel();
            }

            // A detached fragment skips the handover, so the firmware update is not started.
            if (getActivity() == null || !isAdded()) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceItem tempDevice = device;
                    uuid = tempDevice.uuid;
                    if (tempDevice != null) {
                        deviceName = tempDevice.name;
                        if (deviceName.trim().length() == 0) {
                            deviceName = tempDevice.ssidName;
                            if (deviceName.trim().length() == 0) {
                                deviceName = "UNKNOWN";
                            }
                        }

                        // Started on the main thread; the update's events arrive in
                        // upgradeCallback.
                        FirmwareUpdater.startUpdate(tempDevice, upgradeCallback);
                    } else {
                        deviceName = "";
                        DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + getResString(R.string.harman_updatespeaker_failed7));
                        setUpgradeState(UPGRADE_CONNECT_FAILED);
                    }
                }
            });
        }

        @Override
        public void onCompleted() {
            String str = getResString(R.string.harman_updatespeaker_type2);
            updateUpgradeStatus(100, str);
            releaseDevice();
            if (searchTimer != null) {
                searchTimer.start();
            }
            if (searchThread != null) {
                searchThread.start();
            }
            if (downloadTimer != null) {
                downloadTimer.cancel();
            }
        }

        @Override
        public void onItemFailed(UpdateStatus status, String item) {
            DebugLog.logInfo("VENDOR_UPGRADE", "download or update status---" + status.status);
            if (downloadTimer != null) {
                downloadTimer.cancel();
            }
            switch (status.status) {
                case 0:
                    if (downloadTimer != null) {
                        // Starting right after the cancel above gives the full 180 seconds again.
                        downloadTimer.start();
                    }
                    break;
                case 1:
                    DebugLog.logInfo("VENDOR_UPGRADE", "download_progress---" + status.progress);
                    String str_type = getResString(R.string.harman_updatespeaker_type3);
                    updateDownloadStatus(status.progress, str_type);
                    if (downloadTimer != null) {
                        downloadTimer.start();
                    }
                    break;
                case 2:
                    String str_failed2 = getResString(R.string.harman_updatespeaker_failed2);
                    releaseDevice();
                    DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + str_failed2);
                    setUpgradeState(UPGRADE_FAILED);
                    break;
                case 3:
                    String str_upgrade = getResString(R.string.harman_updatespeaker_type1);
                    updateUpgradeStatus(status.progress, str_upgrade);
                    if (downloadTimer != null) {
                        downloadTimer.start();
                    }
                    break;
                case 4:
                    break;
                case 5:
                    // A status-5 report while in any other state, such as reboot or success,
                    // changes nothing.
                    if (upgradeStatus == UPGRADE_UPGRADE) {
                        releaseDevice();
                        DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---upgrade failed");
                        setUpgradeState(UPGRADE_DOWNLOAD_FAILED);
                    } else if (upgradeStatus == UPGRADE_DOWNLOAD) {
                        String str_failed4 = getResString(R.string.harman_updatespeaker_failed2);
                        releaseDevice();
                        DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + str_failed4);
                        setUpgradeState(UPGRADE_FAILED);
                    }
                    break;
                case 6:
                    String hint2_type = getResString(R.string.harman_updatespeaker_type2);
                    // updateUpgradeStatus records UPGRADE_UPGRADE first and setUpgradeState then
                    // replaces it with UPGRADE_SUCCESS; their UI runnables run in the same order,
                    // so success is drawn last.
                    updateUpgradeStatus(100, hint2_type);
                    DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + hint2_type);
                    releaseDevice();
                    setUpgradeState(UPGRADE_SUCCESS);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailed() {
            String str_type = getResString(R.string.harman_updatespeaker_type5);
            DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + str_type);
            setUpgradeState(UPGRADE_DOWNLOAD_FAILED);
            if (downloadTimer != null) {
                downloadTimer.cancel();
            }
        }

        @Override
        public void onCancelled() {
            // A cancelled check shows the general failure layout and keeps the device registered.
            setUpgradeState(UPGRADE_FAILED);
            if (downloadTimer != null) {
                downloadTimer.cancel();
            }
        }

        @Override
        public void onItemCancelled(UpdateStatus status, String item) {
            // status may be null; it is read only for the log line.
            releaseDevice();
            DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---upgrade failed Status: " + (status == null ? "null" : status.status));
            setUpgradeState(UPGRADE_DOWNLOAD_FAILED);
            if (downloadTimer != null) {
                downloadTimer.cancel();
            }
        }
    };

    /**
     * Events from FirmwareUpdater once the update has started from upgradeListener.onProgress.
     * None of them touch DownloadTimer. The comments name the getMvRemoteUpdateStatus reply each
     * one answers.
     */
    private final FirmwareUpdater.UpdateListener upgradeCallback = new FirmwareUpdater.UpdateListener() {
        // The percentage poll failed 4 times.
        @Override
        public void onTimeout() {
            // Handled like onInstalling: the device is dropped and the general failure is shown.
            onInstalling();
        }

        public void onUpgradeFailed() {
            // Shows the download-failed layout and keeps the device registered.
            DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---upgrade failed");
            setUpgradeState(UPGRADE_DOWNLOAD_FAILED);
        }

        // Status "20": polling ends.
        @Override
        public void onInstalling() {
            String str_failed2 = getResString(R.string.harman_updatespeaker_failed2);
            releaseDevice();
            DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + str_failed2);
            setUpgradeState(UPGRADE_FAILED);
        }

        // Status "31": polling ends.
        @Override
        public void onWriting() {
            String str_failed5 = getResString(R.string.harman_updatespeaker_failed5);
            releaseDevice();
            DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + str_failed5);
            setUpgradeState(UPGRADE_FAILED);
        }

        // Status "25".
        @Override
        public void onVerifying() {
            String str = getResString(R.string.harman_updatespeaker_type2);
            // Shows the download at 100% with the "5" remaining-time text; the simulated progress
            // field keeps its value.
            updateDownloadStatus(100, str);
        }

        // Status "32": the percentage poll of the upgrade starts.
        @Override
        public void onDownloadStart() {
            String str = getResString(R.string.harman_updatespeaker_type1);
            // Starts the upgrade display at 0%, which leaves downloadPercent as it was.
            updateUpgradeStatus(0, str);
        }

        // 4 failed status requests or 4 "22" replies.
        @Override
        public void onStalled() {
            DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---upgrade failed");
            // Unlike onInstalling, keeps the device registered while showing the download-failed
            // layout.
            setUpgradeState(UPGRADE_DOWNLOAD_FAILED);
        }

        // Status "40".
        @Override
        public void onComplete() {
            String str = getResString(R.string.harman_updatespeaker_type3);
            // Shows the download at 100%, above the 80 cap of onPollTick.
            updateDownloadStatus(100, str);
        }

        // The start command failed.
        @Override
        public void onError() {
            DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + getResString(R.string.harman_updatespeaker_failed4));
            // Shows the general failure layout without dropping the device.
            setUpgradeState(UPGRADE_FAILED);
        }

        // Each status poll adds 2 and stops at 80, for example 40 polls reach 80. It only goes
        // past 80 when onVerifying or onComplete show 100.
        @Override
        public void onPollTick() {
            String str = getResString(R.string.harman_updatespeaker_type3);
            // Simulated download progress, capped at 80%
            progress = progress + 2.0f;
            if (progress > 80.0f) {
                progress = 80.0f;
            }
            // The cast never drops a fraction, because progress starts at 0 and only moves in
            // steps of 2 up to 80.
            int percent = (int) progress;
            updateDownloadStatus(percent, str);
        }

        @Override
        public void onStart() {
            // Delegates to onPrepared, which does nothing.
            onPrepared();
        }

        @Override
        public void onProgress(int percent) {
            // 100 repeats onCompleted's steps (100% shown, device dropped, reboot search started)
            // without touching the watchdog. -100 drops the device and shows the general failure.
            // Any other value, for example 45, is shown as upgrade progress at 45%.
            if (percent == 100) {
                String str = getResString(R.string.harman_updatespeaker_type2);
                updateUpgradeStatus(100, str);
                releaseDevice();
                if (searchTimer != null) {
                    searchTimer.start();
                }
                if (searchThread != null) {
                    searchThread.start();
                }
            } else if (percent == -100) {
                String str_failed2 = getResString(R.string.harman_updatespeaker_failed2);
                releaseDevice();
                DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + str_failed2);
                setUpgradeState(UPGRADE_FAILED);
            } else {
                String str = getResString(R.string.harman_updatespeaker_type1);
                updateUpgradeStatus(percent, str);
            }
        }

        // Status "10".
        @Override
        public void onPrepared() {
        }

        // The percentage poller starts, right after onDownloadStart showed the upgrade at 0%.
        @Override
        public void onChecking() {
        }
    };

    /**
     * Returns "" once detached, so callbacks that arrive after the fragment has gone still run;
     * their strings are only logged, and showUpgradeState returns early in that case too.
     */
    private String getResString(int id) {
        if (getActivity() == null || !isAdded()) return "";
        return getResources().getString(id);
    }

    /**
     * Watchdog for UpdateChecker reports; each tick only logs the whole seconds left, for example
     * 179 after one second.
     */
    class DownloadTimer extends CountDownTimer {
        public DownloadTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The step in progress decides the failure: a download timeout shows the general
            // failure and an upgrade timeout shows the download-failed layout. Expiry in any other
            // state, such as reboot, changes nothing.
            if (upgradeStatus == UPGRADE_DOWNLOAD) {
                String str_failed3 = getResString(R.string.harman_updatespeaker_failed2);
                DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + str_failed3);
                setUpgradeState(UPGRADE_FAILED);
            } else if (upgradeStatus == UPGRADE_UPGRADE) {
                DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---upgrade failed");
                setUpgradeState(UPGRADE_DOWNLOAD_FAILED);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            DebugLog.logInfo("VENDOR_UPGRADE", "DownloadTime---" + millisUntilFinished / 1000);
        }
    }

    /**
     * Counts down the reboot wait and passes each second to showRebootCountdown. It runs alongside
     * SearchThread, and whichever ends first sets rebootTimedOut.
     */
    class SearchTimer extends CountDownTimer {
        /**
         *
         * @param millisInFuture
         *      The number of millis in the future from the call to {@link #start()}
         *   until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval
         *      The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
         */
        public SearchTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Stops further countdown drawing and the search loop before showing connection
            // failure.
            rebootTimedOut = true;
            if (searchThread != null) {
                searchThread.running = false;
            }
            String str_failed3 = getResString(R.string.harman_updatespeaker_failed3);
            DebugLog.logInfo("VENDOR_UPGRADE", "UpgradeType---" + str_failed3);
            setUpgradeState(UPGRADE_CONNECT_FAILED);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            showRebootCountdown((int) (millisUntilFinished / 1000));
        }
    }

    /**
     * Polls every 5 seconds for a registered device with the saved uuid. When its status request
     * returns a Status entry, it parses that into item.status, records the device as found and
     * selected, shows success, then stops its own loop and SearchTimer.
     */
    class SearchThread extends Thread {

        volatile boolean running = true;

        @Override
        public void run() {
            super.run();
            while (running) {
                DebugLog.logInfo("VENDOR_UPGRADE", "isSearching ,uuid:" + uuid);
                // Null until a device with this uuid is registered again after releaseDevice
                // removed it.
                final DeviceItem item = UpnpDeviceManager.getInstance().getDevice(uuid);
                DebugLog.logInfo("VENDOR_UPGRADE", "deviceItems: " + UpnpDeviceManager.getInstance().getDeviceCount());
                if (item != null) {
                    DebugLog.logInfo("VENDOR_UPGRADE", "isSearching ... deviceItem != null");
                    Device dv = DeviceListManager.getInstance().findDeviceByUuid(item.uuid);
                    if (dv != null) {
                        // A failed status request is ignored, and the loop asks again on its next
                        // pass.
                        DlnaPlayerController.getDeviceStatus(dv, new ControlInfoCallback() {

                            @Override
                            public void onSuccess(Map result) {
                                DebugLog.logInfo("VENDOR_UPGRADE", "isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
                                // Only a reply with a Status key counts as the device being back;
                                // any other reply lets polling go on.
                                if (result.containsKey("Status")) {
                                    item.status = DeviceProperty.fromJson(result.get("Status").toString());
                                    DebugLog.logInfo("VENDOR_UPGRADE", "TimerThread    " + upgradeType + "     "
                                            + item.ssidName + "     " + item.status.versionUpdate + "     " + item.status.build + "         "
                                            + item.status.mcuVersion + "          " + currentVersion + "          "
                                            + item.status.firmware.toLowerCase().replace("wiimu.", "") + "          " + destVersion);
                                    DebugLog.logInfo("VENDOR_UPGRADE", "-----device got-----");
                                    DeviceActionNotifier.getInstance().notifyDeviceStatusUpdate();
                                    DebugLog.logInfo("VENDOR_UPGRADE", "---UpgradeType---" + getResString(R.string.harman_updatespeaker_success1));
                                    // intoAlexa later uses this device for the Alexa pages.
                                    foundDevice = item;
                                    WAApplication.instance.selectedDevice = foundDevice;
                                    setUpgradeState(UPGRADE_SUCCESS);
                                    // Set before SearchTimer is cancelled, so a tick that arrives
                                    // after this point cannot draw the countdown over the success
                                    // screen.
                                    rebootTimedOut = true;
                                    running = false;
                                    if (searchTimer != null) {
                                        searchTimer.cancel();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {

                            }
                        });
                    }
                }
                // Sleeps after every pass, whether or not the device was found; an interrupt only
                // cuts the sleep short and the loop goes on.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes selectDevice the selected device, records its version when it is not null, and
     * requests the silent-update window. It then releases this screen's flags and handler and
     * opens AlexaSplashFragment as from settings, with the given profile, which may be null.
     */
    private void enterAlexaLogin(final DeviceItem selectDevice, AppSettings profile) {
        WAApplication.instance.selectedDevice = selectDevice;
        if (selectDevice != null) {
            ReleaseNoteVersions.recordVersion(selectDevice);
        }

        sendSilentUpgrade(selectDevice);

        AlexaSplashFragment alexaSplashFragment = new AlexaSplashFragment();
        alexaSplashFragment.setSetupCallback(selectDevice);
        alexaSplashFragment.setFromSettings(true);
        alexaSplashFragment.setProfile(profile);
        // Clears handler's pending posts before the fragment is replaced, which also drops any
        // other navigation still queued.
        releaseResources();

        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        activity.replaceFragment(alexaSplashFragment, true);
    }

    /**
     * Same steps as enterAlexaLogin but opens AlexaReadyInfoFragment. setLinked always gets true,
     * and the linked argument goes to setLoggedIn.
     */
    private void enterAlexaPage(final DeviceItem amazonDevice, boolean linked) {
        WAApplication.instance.selectedDevice = amazonDevice;
        if (amazonDevice != null) {
            ReleaseNoteVersions.recordVersion(amazonDevice);
        }

        sendSilentUpgrade(amazonDevice);

        AlexaReadyInfoFragment fragment = new AlexaReadyInfoFragment();
        fragment.setDevice(amazonDevice);
        fragment.setLinked(true);
        fragment.setLoggedIn(linked);
        releaseResources();

        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();

        activity.replaceFragment(fragment, true);
    }
}
