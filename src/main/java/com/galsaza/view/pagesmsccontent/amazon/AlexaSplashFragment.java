/*
 * Shows an Alexa splash web page in a WebView and lets that page either start Alexa account
 * linking or skip it. initLoading starts a spinner; if no profile was supplied through setProfile,
 * it first fetches one via AlexaLinkHelper for the current device, then calls loadSplashPage.
 * loadSplashPage configures the WebView, registers SplashJsBridge and loads a URL built from the
 * profile. The page's JavaScript calls setUpAlexa to push an AmazonLoginFragment into the hosting
 * LinkDeviceAddActivity, or skipAlexa to close the activity. The setupDone flag links the
 * URL-loading callback to the HTTP-error callback, so an HTTP error closes the activity only after
 * the "/null" navigation.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.player.common.logging.debug.DebugLog;
import com.data.model.DeviceItem;
import com.app.data.settings.AppSettings;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.amazon.alexasetup.AlexaLinkHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.AppConfig;

public class AlexaSplashFragment extends Fragment {
    private String logTag = "FragAlexaSplash ";

    private View rootView;

    private boolean fromSettings = false;

    private RelativeLayout loadingLayout = null;

    private TextView loadingText = null;

    private ImageView loadingImage = null;

    private DeviceItem setupCallback;

    private AppSettings profile;

    /**
     * Reset on each page load and set when the WebView navigates to alexaSplashServer + "/null";
     * only onReceivedHttpError reads it.
     */
    private boolean setupDone = false;

    private void onPostViewReady() {
    }

    public void onSplashShown() {
    }

    public void setSetupCallback(DeviceItem s) {
        setupCallback = s;
    }

    /**
     * Exposed to page JavaScript as "AlexaSplashScreen"; the String arguments of both entry points
     * are ignored.
     */
    public class SplashJsBridge {
        SplashJsBridge(Context ctx) {
        }

        private void launchAlexaSetup () {
            // Does nothing without a loaded profile or while detached; the cast requires the host
            // activity to be LinkDeviceAddActivity.
            if (profile == null || getActivity() == null) return;
            AmazonLoginFragment alf = new AmazonLoginFragment();
            alf.setDeviceInfo(setupCallback);
            alf.setAmazonAuthInfo(profile);
            // The login fragment's auto-login flag mirrors fromSettings.
            alf.setAutoLoginFlag(getFromSettings());
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(alf, true);
        }

        private void skipToFinish () {
            finishActivity();
        }

        @JavascriptInterface
        public void setUpAlexa(String ignored) {
            launchAlexaSetup();
        }

        @JavascriptInterface
        public void skipAlexa(String ignored) {
            skipToFinish();
        }
    }

    private void loadSplashPage() {
        setupDone = false;

        WebView wv = (WebView) rootView.findViewById(R.id.id_webView);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("https://alexa-voice-service-setup.amazon.com/winback-screen-mobile")) {
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP errors seen before that navigation get only the default WebViewClient
                // handling.
                if (setupDone) {
                    finishActivity();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    if (request != null && TextUtils.equals(request.getUrl().toString(), AppConfig.alexaSplashServer + "/null")) {
                        setupDone = true;
                    }
                } catch (Exception ignored) {
                }
                // The URL is not intercepted here; the override only records the navigation.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);

        // Registered before loadUrl so the bridge object is visible to the splash page's scripts.
        wv.addJavascriptInterface(new SplashJsBridge( getActivity() ),"AlexaSplashScreen");

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any progress below 100 shows the loading overlay again, so each new navigation
                // inside the page brings the spinner back until it completes.
                if (progress == 100) {
                    // Hide the loading layout once the page has finished loading
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, progress);
            }
        });

        // With no profile, the WebView is configured but nothing is loaded. With a profile missing
        // token or accountId, the activity closes instead.
        if (profile == null ) return;

        if (TextUtils.isEmpty(profile.token) || TextUtils.isEmpty(profile.accountId)) {
            finishActivity();
            return;
        }

        String splashUrl = buildSplashUrl(profile);
        wv.loadUrl(splashUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and the loading work are created once per fragment instance. A later
        // onCreateView returns the same view without refetching the profile or reloading the page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_login, null);

            initLoading();

            onSplashShown();
            onViewReady();
        }
        return rootView;
    }

    public void onViewReady() {
        onPostViewReady();
    }

    @SuppressLint("JavascriptInterface")
    public void initLoading() {
        rootView.findViewById(R.id.id_header).setVisibility(View.GONE);
        loadingLayout = rootView.findViewById(R.id.vlayout);
        loadingImage = rootView.findViewById(R.id.iv_loading);
        loadingText = rootView.findViewById(R.id.txt_loading);
        loadingText.setText(R.string.global_pleasewait);

        // The loading image's background must be an AnimationDrawable; it is set to loop and
        // started before the profile lookup.
        AnimationDrawable aDrawable = (AnimationDrawable) loadingImage.getBackground();
        aDrawable.setOneShot(false);
        aDrawable.start();

        if (profile == null ) {
            AlexaLinkHelper.linkDevice(WAApplication.instance.currentDevice, new AlexaLinkHelper.ResultCallback() {
                @Override
                public void onSuccess(AppSettings result) {
                    profile = result;
                    loadSplashPage();
                }

                @Override
                public void onError(Exception e) {
                    DebugLog.logDebug("AMAZON-ALEXA", logTag + "getAlexaProfileInfoForSplash failed:" + e.getMessage());
                    WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getResources().getString(R.string.harman_alexa_readyinfo_timeout));
                }
            });
        } else {
            loadSplashPage();
        }
    }

    public boolean getFromSettings() {
        return fromSettings;
    }

    public void setFromSettings(boolean fromSettings) {
        this.fromSettings = fromSettings;
    }

    public void setProfile(AppSettings appSettings) {
        this.profile = appSettings;
    }

    public void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Posted to the UI thread because callers include the JavaScript bridge methods, which
        // WebView runs on a background thread. The activity is checked again inside the runnable
        // because the fragment may be detached by the time it runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null){
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_right_out);
                }
            }
        });
    }

    private String buildSplashUrl(AppSettings profile) {
        String url = AppConfig.alexaSplashServer + "/splash-screen";
        url += "?";
        // The base is AppConfig.alexaSplashServer + "/splash-screen" and profile.token becomes
        // client_id. userName and password are placed into the scope_data value at the productID
        // and deviceSerialNumber positions.
        url += "client_id=" + profile.token;
        url += "&";
        url += "scope_data=%7B%22alexa:all%22:%7B%22productID%22%3A%22" + profile.userName + "%22";
        url += ",%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22" + profile.password + "%22";
        url += "%7D%7D%7D";
        return url;
    }
}
