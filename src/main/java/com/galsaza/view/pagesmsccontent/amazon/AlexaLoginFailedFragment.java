/*
 * A setup-flow screen that retries linking a device to Alexa and falls back to a failure view with
 * Retry and Skip buttons. Once the activity exists it calls requestAmazonToken. If the device,
 * login result or auth settings are missing, it shows the failure view. Otherwise it shows a
 * spinner and picks a path from the firmware build number: newer builds get the authorisation code
 * sent directly over the device HTTP API and are handled by CodeCallback. Other builds exchange
 * the code through AlexaApi (AmazonTokenCallback), then push the resulting tokens with
 * requestSetToken (SetTokenCallback). Each callback keeps its own retry counter and allows three
 * retries before showing the failure view. Success opens the language page in safety mode or the
 * login-success page otherwise.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.h.alexa.AlexaApi;
import com.h.callback.VersionNormalizer;
import com.data.model.DeviceItem;
import com.app.data.event.EventBus;
import com.app.data.settings.AlexaLoginResult;
import com.app.data.settings.AppSettings;
import com.melvinor.DrawableTintUtils;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import config.AppConfig;

public class AlexaLoginFailedFragment extends EasyLinkStepFragment {
    private View rootView = null;
    private Resources resources = null;
    private Handler handler = new Handler();
    private Button prevButton = null;
    private Button skipButton;
    private Button retryButton = null;
    private TextView hintText = null;
    private ImageView statusImage = null;
    private ImageView loadingImage = null;
    /**
     * Failure icon and spinner image, looked up by name in bindViews. Either may be null if the
     * lookup finds nothing.
     */
    private Drawable failedDrawable = null;
    private Drawable loadingDrawable = null;

    /**
     * Carries the authorisation code from the earlier sign-in step. AmazonTokenCallback writes the
     * access and refresh tokens into this same object before they are pushed to the device.
     */
    private AlexaLoginResult tokenResult = null;
    private DeviceItem device = null;
    AppSettings authInfo = null;
    private boolean safetyMode = false;

    /**
     * The callbacks are held as fields so their retry counters survive across attempts. The Retry
     * button resets all three counters.
     */
    private CodeCallback codeCallback = new CodeCallback();
    SetTokenCallback setTokenCallback = new SetTokenCallback();
    AmazonTokenCallback tokenCallback = new AmazonTokenCallback();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the views the request's UI runnables touch
        // are already bound.
        requestAmazonToken();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_failed_harman, null);
        }
        bindViews();
        setupListeners();
        initUi();
        initLayout(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entry point for each attempt, which also re-enters itself on retries. With any input missing
     * it goes straight to the failure view. Otherwise it switches the UI to the logging state,
     * hides Retry and Skip, and starts the spinner before issuing the request.
     */
    private void requestAmazonToken() {
        if (getActivity() == null) return;

        if (device == null || tokenResult == null || authInfo == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hintText.setText(resources.getString(R.string.harman_alexa_failed_hint));
                    updateButtons(true, true);
                    statusImage.setBackgroundDrawable(failedDrawable);
                    stopLoadingAnimation();
                }
            });

        } else {
            if (handler == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hintText.setText(resources.getString(R.string.harman_alexa_logging_hint));
                    updateButtons(false, false);
                    startLoadingAnimation();
                }
            });
            // The firmware is normalised and lowercased, then the "linkplay." prefix is removed. A
            // remainder of exactly three dot-separated parts keeps its third part as the build
            // number, and anything else gives an empty build. For example, "4.2.5800" gives 5800,
            // which is at least 5725, so bUseFork is true, while "4.2" gives an empty build and
            // the old path. A non-numeric third part makes Integer.parseInt throw
            // NumberFormatException.
            String fduFirmware = VersionNormalizer.normalizeVersion(device.status.firmware).toLowerCase();
            String buildVersion = fduFirmware.replace("linkplay.", "");
            boolean bUseFork = false;
            if (!StringUtils.isEmpty(buildVersion)) {
                String[] vs = buildVersion.split("\\.");
                if (vs.length == 3) {
                    buildVersion = vs[2];
                } else {
                    buildVersion = "";
                }
            } else {
                buildVersion = "";
            }

            if (!StringUtils.isEmpty(buildVersion) && Integer.parseInt(buildVersion) >= 5725) {
                bUseFork = true;
            }

            String uri = "";
            Log.i("AMAZON_ALEXA", "getAmazonTokenByCode isSafeFW: " + bUseFork);

            // The direct path is taken only when AppConfig.useNewAlexaCodeWay is on and the build
            // qualifies.
            if (AppConfig.useNewAlexaCodeWay && bUseFork) {
                Log.i("AMAZON_ALEXA", "getAmazonTokenByCode, Use new way to get alexa code, device:" + device.ssidName);
                HttpClient client = HttpClient.forDevice(device);
                String cmd = "setTokenParams:code=%s:redirect_uri=%s";
                // Builds the device command setTokenParams with the authorisation code and
                // authInfo.serverUrl as the redirect URI. HttpClient.toSecureUrl then adapts the
                // URL for the device before the GET is sent.
                uri = String.format("http://%s/httpapi.asp?command=" + cmd, device.ip, "" + tokenResult.code, authInfo.serverUrl);
                client.get(HttpClient.toSecureUrl(device, uri), codeCallback);
            } else {
                Log.i("AMAZON_ALEXA", "getAmazonTokenByCode, Use old way to get alexa code.");
                // The older path hands the code exchange to AlexaApi, and its result arrives in
                // AmazonTokenCallback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlexaApi.exchangeAuthCode(device, authInfo, tokenResult.code, tokenCallback);
                    }
                });
            }
        }
    }

    /**
     * Second stage of the older path: it sends the tokens already stored in tokenResult to the
     * device. It keeps the spinner running from the first stage instead of restarting it. The same
     * missing-input check falls back to the failure view.
     */
    private void requestSetToken() {
        if (getActivity() == null) return;
        if (device == null || tokenResult == null || authInfo == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hintText.setText(resources.getString(R.string.harman_alexa_failed_hint));
                    updateButtons(true, true);
                    statusImage.setBackgroundDrawable(failedDrawable);
                    stopLoadingAnimation();
                }
            });

        } else {
            if (handler == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hintText.setText(resources.getString(R.string.harman_alexa_logging_hint));
                    updateButtons(false, false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlexaApi.setAccessToken(device, tokenResult.accessToken, tokenResult.refreshToken, setTokenCallback);
                        }
                    });
                }
            });
        }
    }

    /**
     * Pops two back-stack entries, this step and the one before it, then asks the event bus to
     * slide to the device list. Nothing happens without an attached activity.
     */
    private void closeFlow() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
            EventBus.getInstance().notifySlideToDeviceList();
        }

    }

    private void retryTokenRequest() {
        requestAmazonToken();
    }

    /**
     * Spins the loading image a full turn about its centre every 3 seconds. The listener starts
     * the animation again each time it ends, so it keeps turning until stopLoadingAnimation clears
     * it.
     */
    private void startLoadingAnimation() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImage.setVisibility(View.VISIBLE);
                final RotateAnimation rotationAnimation = new RotateAnimation(0.0f, 360.0f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
                rotationAnimation.setRepeatMode(RotateAnimation.RESTART);
                rotationAnimation.setDuration(3000);
                rotationAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                rotationAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadingImage.startAnimation(rotationAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                loadingImage.startAnimation(rotationAnimation);
            }
        });

    }

    /**
     * Clearing the animation also halts the restart loop, because a cleared animation does not
     * start itself again.
     */
    private void stopLoadingAnimation() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImage.setVisibility(View.INVISIBLE);
                loadingImage.clearAnimation();
            }
        });
    }

    /**
     * Retry and Skip always share one visibility. INVISIBLE keeps their layout space, so the
     * screen does not shift between states.
     */
    private void updateButtons(boolean bShowReTry, boolean bEnable) {
        retryButton.setVisibility(bShowReTry == true ? View.VISIBLE : View.INVISIBLE);
        skipButton.setVisibility(bShowReTry == true ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onNextClick() {
        closeFlow();
    }

    @Override
    public void onPrevClick() {
        closeFlow();
    }

    public void setupListeners() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFlow();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting every counter gives each stage three fresh retries before the failure
                // view can appear again.
                tokenCallback.resetRetryCount();
                setTokenCallback.resetRetryCount();
                codeCallback.resetRetryCount();
                retryTokenRequest();
            }
        });
        // Skip leaves the whole activity with a slide-out transition instead of popping back to an
        // earlier step.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                    // Called right after finish so the exit uses these slide animations.
                    getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
                }
            }
        });
    }

    public void initUi() {
        initHook();
    }

    private void initHook() {

    }

    /**
     * Must run before setupListeners, which dereferences these buttons. The hint starts on the
     * failure text until a request begins, and the spinner stays hidden until
     * startLoadingAnimation shows it.
     */
    public void bindViews() {
        resources = WAApplication.instance.getResources();
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        skipButton = (Button) rootView.findViewById(R.id.vbtn_skip);
        retryButton = (Button) rootView.findViewById(R.id.vbtn_next);
        Button nextButton = (Button) rootView.findViewById(R.id.vnext);

        hintText = (TextView) rootView.findViewById(R.id.vtxt1);
        statusImage = (ImageView) rootView.findViewById(R.id.vimg1);
        loadingImage = (ImageView) rootView.findViewById(R.id.vimg2);

        prevButton.setText(resources.getString(R.string.global_back));
        retryButton.setText(resources.getString(R.string.global_retry));
        hintText.setText(resources.getString(R.string.harman_alexa_failed_hint));
        failedDrawable = DrawableTintUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_amazon_alexa_012");
        loadingDrawable = DrawableTintUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_amazon_alexa_003");

        if (device != null) {
            String displayName = device.name;
            if (StringUtils.isEmpty(displayName)) {
                displayName = device.ssidName;
            }
            // Title falls back to ssidName when the device name is empty.
            setTitleText(rootView, displayName);
        }

        if (loadingDrawable != null) {
            loadingImage.setBackgroundDrawable(loadingDrawable);
        }

        loadingImage.setVisibility(View.INVISIBLE);
    }

    public boolean getSafetyMode() {
        return safetyMode;
    }

    public void setAuthInfo(AppSettings authSettings) {
        this.authInfo = authSettings;
    }

    public void setTokenResult(AlexaLoginResult alexaLoginResult) {
        this.tokenResult = alexaLoginResult;
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public void setSafetyMode(boolean mode) {
        this.safetyMode = mode;
    }

    /**
     * Handles the AlexaApi code exchange. On an "access_token" result it copies both tokens into
     * tokenResult and moves on to requestSetToken. Any other tokenType leaves the screen
     * unchanged.
     */
    class AmazonTokenCallback implements AlexaApi.LoginCallback {

        private int retryCount = 0;

        public void resetRetryCount() {
            retryCount = 0;
        }

        @Override
        public void onSuccess(AlexaLoginResult loginResult) {
            Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onSuccess");

            if (loginResult.tokenType.equals("access_token")) {
                retryCount = 0;
                AlexaLoginFailedFragment.this.tokenResult.accessToken = loginResult.accessToken;
                AlexaLoginFailedFragment.this.tokenResult.refreshToken = loginResult.refreshToken;
                requestSetToken();
            }
        }

        @Override
        public void onError(int errNo, Exception error) {
            Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onFailed " + errNo + " " + error.getLocalizedMessage());
            // Retry 3 times if failed
            if (retryCount < 3) {
                retryCount++;
                requestAmazonToken();
            } else {
                Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onFailed " + errNo);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hintText.setText(resources.getString(R.string.harman_alexa_failed_hint));
                        updateButtons(true, true);
                        statusImage.setBackgroundDrawable(failedDrawable);
                        stopLoadingAnimation();
                    }
                });
            }
        }
    }

    /**
     * Handles the direct device command. A body of exactly "OK" counts as success. A null
     * response, an empty body or any other text is retried up to three times before the failure
     * view is shown.
     */
    class CodeCallback extends HttpClient.ResponseCallback {
        private int retryCount = 0;

        public void resetRetryCount() {
            retryCount = 0;
        }

        @Override
        public void onSuccess(Object response) {
            if (response == null) {
                if (retryCount < 3) {
                    retryCount++;
                    // Retry
                    requestAmazonToken();
                } else {
                    Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onSuccess, but response is null, Failed");
                    hintText.setText(resources.getString(R.string.harman_alexa_failed_hint));
                    updateButtons(true, true);
                    statusImage.setBackgroundDrawable(failedDrawable);
                    stopLoadingAnimation();
                }
                return;
            }
            String body = ((HttpResponse) response).text;
            if (!StringUtils.isEmpty(body)) {
                Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onSuccess, ths body is:" + body);
                if (body.equals("OK")) {
                    // Navigation is posted to the handler. The language page replaces this step
                    // with false passed to replaceFragment, while the login-success page passes
                    // true.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            if (getSafetyMode()) {
                                AlexaLanguageFragment fragLang = new AlexaLanguageFragment();
                                fragLang.setDevice(AlexaLoginFailedFragment.this.device);
                                fragLang.setLinkMode(getSafetyMode());
                                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragLang, false);
                            } else {
                                AmazonLoginSuccessFragment fragLoginSuccess = new AmazonLoginSuccessFragment();
                                fragLoginSuccess.setDeviceInfo(AlexaLoginFailedFragment.this.device);
                                fragLoginSuccess.setAppInstalled(getSafetyMode());
                                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragLoginSuccess, true);
                            }
                        }
                    });
                } else {
                    if (retryCount < 3) {
                        retryCount++;
                        // Retry if Failed
                        requestAmazonToken();
                    } else {
                        Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onSuccess, but ths type is Failed");
                        hintText.setText(resources.getString(R.string.harman_alexa_failed_hint));
                        updateButtons(true, true);
                        statusImage.setBackgroundDrawable(failedDrawable);
                        stopLoadingAnimation();
                    }
                }
            } else {
                if (retryCount < 3) {
                    retryCount++;
                    // Retry
                    requestAmazonToken();
                } else {
                    Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onSuccess, but the body is empty, Failed");
                    hintText.setText(resources.getString(R.string.harman_alexa_failed_hint));
                    updateButtons(true, true);
                    statusImage.setBackgroundDrawable(failedDrawable);
                    stopLoadingAnimation();
                }
            }
        }

        @Override
        public void onFailure(final Exception error) {
            // The retry or failure view runs through the handler instead of directly in the
            // callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (retryCount < 3) {
                        retryCount++;
                        // Retry if failed
                        requestAmazonToken();
                    } else {
                        Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onFailure:" + String.valueOf(error));
                        hintText.setText(resources.getString(R.string.harman_alexa_failed_hint));
                        updateButtons(true, true);
                        statusImage.setBackgroundDrawable(failedDrawable);
                        stopLoadingAnimation();
                    }
                }
            });
        }
    }

    /**
     * Handles pushing the tokens to the device. Any success result moves the flow on.
     */
    class SetTokenCallback extends HttpClient.ResponseCallback {
        private int retryCount = 0;

        public void resetRetryCount() {
            retryCount = 0;
        }

        @Override
        public void onSuccess(Object result) {
            Log.i("AMAZON_ALEXA", "setTokenCallback success");

            // The counter is cleared so a later failure in the same fragment gets its full three
            // retries.
            retryCount = 0;
            System.gc();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;

                    if (getSafetyMode()) {
                        AlexaLanguageFragment fragLang = new AlexaLanguageFragment();
                        fragLang.setDevice(device);
                        fragLang.setLinkMode(getSafetyMode());
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragLang, false);
                    } else {
                        AmazonLoginSuccessFragment fragLoginSuccess = new AmazonLoginSuccessFragment();
                        fragLoginSuccess.setDeviceInfo(device);
                        fragLoginSuccess.setAppInstalled(getSafetyMode());
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragLoginSuccess, true);
                    }
                }
            });

        }

        @Override
        public void onFailure(Exception error) {
            Log.i("AMAZON_ALEXA", "setAmazonAccessToken failure   " + error.getLocalizedMessage());
            // Retries repeat only the token push, not the earlier code exchange, because the
            // tokens are already stored in tokenResult.
            if (retryCount < 3) {
                retryCount++;
                requestSetToken();
            } else {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hintText.setText(resources.getString(R.string.harman_alexa_failed_hint));
                        updateButtons(true, true);
                        statusImage.setBackgroundDrawable(failedDrawable);
                        stopLoadingAnimation();
                    }
                });
            }

        }
    }


}
