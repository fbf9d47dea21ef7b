/*
 * Runs a web-based authorization flow for a device and hands the resulting code to the next setup
 * step. On the first resume with a device set, requestAuthPage shows the loading overlay and posts
 * a message that makes loadAuthPage build the authorize URL from amazonAuthInfo and load it in the
 * WebView. AmazonWebViewClient watches navigation: a redirect with a code and scope goes to
 * onAuthCodeReceived, while an access_denied error pops the back stack. The loadingShown and
 * needHideLoading flags, shared between requestAuthPage and the client callbacks, decide when the
 * overlay hides.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.data.model.DeviceItem;
import com.app.data.settings.AlexaLoginResult;
import com.app.data.settings.AppSettings;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

public class AmazonLoginFragment extends Fragment {
	public View rootView = null;
	public Resources resources = null;

	private RelativeLayout loadingLayout = null;
	private ImageView loadingImage = null;
	private WebView webView = null;
	WebSettings webSettings = null;
	AlexaLoginResult authCodeInfo = null;
	private DeviceItem deviceInfo = null;
	private boolean autoLoginFlag = false;
	private Button cancelButton;

	AppSettings amazonAuthInfo = null;

	/**
	 * Only what == 1, posted by requestAuthPage, is handled, so loadAuthPage runs later from the
	 * handler's message loop rather than inside onResume; onDestroy clears pending messages so a
	 * queued request cannot run after the fragment is gone.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1: {
				loadAuthPage();
				break;
			}
			default:
				break;
			}
		}
	};

	private void loadAuthPage() {
		// Without auth info nothing can be authorized, so the global loading dialog is dismissed
		// and the flow jumps to AlexaLoginFailedFragment with null device, token result and auth
		// info, keeping only the auto-login flag; the cast assumes the host is
		// LinkDeviceAddActivity.
		if (amazonAuthInfo == null) {
			WAApplication.instance.showLoadingDialog(getActivity(), false, null);
			AlexaLoginFailedFragment alexaFail = new AlexaLoginFailedFragment();
			alexaFail.setDevice(null);
			alexaFail.setTokenResult(null);
			alexaFail.setAuthInfo(null);
			alexaFail.setSafetyMode(getAutoLoginFlag());
			((LinkDeviceAddActivity) getActivity()).replaceFragment(alexaFail, true);
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Login with Amazon authorization request for this device
				String url = String.format("%s?client_id=%s", AppConfig.alexaAuthorizeUrl, amazonAuthInfo.token);
				url += "&scope=alexa%3Aall&scope_data=%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22";

				// userName fills the productID slot of the pre-encoded scope data and password
				// below fills the deviceSerialNumber slot; both are appended without encoding, so
				// they must already be URL-safe.
				url += amazonAuthInfo.userName;
				url += "%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22";
				url += amazonAuthInfo.password;
				url += "%22%7D%7D%7D&response_type=code&redirect_uri=";
				try {
					// serverUrl is percent-decoded before use as redirect_uri; if UTF-8 were
					// unsupported the redirect value would be left off and the URL still loaded.
					url += URLDecoder.decode(amazonAuthInfo.serverUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Log.i("AMAZON_Alexa", "url:  " + url);
				webView.loadUrl(url);
			}
		});

	}

	private boolean firstResume = true;

	public boolean needHideLoading = false;
	public boolean loadingShown = false;

	/**
	 * Does nothing until setDeviceInfo supplies a device. Setting loadingShown before loading
	 * makes the first onPageStarted arm needHideLoading instead of re-showing the overlay, so the
	 * first onPageFinished hides it.
	 */
	private synchronized void requestAuthPage() {
		if (deviceInfo == null)
			return;

		loadingShown = true;
		setLoadingVisible(true);
		Message msg = new Message();
		msg.what = 1;
		uiHandler.sendMessage(msg);
	}

	private void setupTitleBar() {
		rootView.setBackgroundColor(resources.getColor(R.color.content_bg));

		Button btn = (Button) rootView.findViewById(R.id.veasy_link_next);
		if (btn != null)
			btn.setVisibility(View.INVISIBLE);

		TextView tv = (TextView) rootView.findViewById(R.id.vtxt_title);
		if (tv != null) {
			tv.setText(resources.getString(R.string.harman_alexa_logging_title)
					.toUpperCase());
		}
	}

	private void finishActivityBack() {
		if (getActivity() != null)
			getActivity().getSupportFragmentManager().popBackStack();
	}

	public boolean getAutoLoginFlag() {
		return autoLoginFlag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView outlives view destruction, so a recreated view reuses the same tree and
		// WebView, while the init calls below still run each time.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_amazon_login_harman, null);
		}
		// initViews must run first, since it assigns resources and cancelButton, which the cancel
		// button and title bar setup read.
		initViews();
			initCancelButton();
		initTitleBar();
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (uiHandler != null)
			uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The authorization request runs only on this instance's first resume; later resumes keep
		// whatever page the WebView shows.
		if (firstResume) {
			requestAuthPage();
			firstResume = false;
		}
	}

	public void initTitleBar() {
		setupTitleBar();
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();

		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
		loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);

		TextView loadingText = (TextView) rootView
				.findViewById(R.id.txt_loading);
		cancelButton=(Button) rootView
				.findViewById(R.id.veasy_link_prev);
		// The loading image's background must be an AnimationDrawable or this cast fails;
		// setOneShot(false) makes it loop.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage
				.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();


		webView = (WebView) rootView.findViewById(R.id.id_webView);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.requestFocus();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new AmazonWebViewClient());

		needHideLoading = false;
		loadingShown = false;
	}

	private void setLoadingVisible(boolean isShow) {
		loadingLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setDeviceInfo(DeviceItem device) {
		this.deviceInfo = device;
	}

	public void setAutoLoginFlag(boolean autoLoginFlag) {
		this.autoLoginFlag = autoLoginFlag;
	}

	public void setAmazonAuthInfo(AppSettings ainfo) {
		this.amazonAuthInfo = ainfo;
	}
	public void initCancelButton(){
		if(cancelButton!=null){
			cancelButton.setText(resources.getString(R.string.global_cancel));
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
		}
	}

	/**
	 * Wraps the code in a new AlexaLoginResult and passes it, with device, auth info and
	 * auto-login flag, to AlexaLoginFailedFragment, which replaces this fragment.
	 */
	private void onAuthCodeReceived(String code) {
		Log.i("ALEXA", "FragAmazonAlexaLogin setCode");

		authCodeInfo = new AlexaLoginResult();
		authCodeInfo.code = code;

		AlexaLoginFailedFragment alexaFail = new AlexaLoginFailedFragment();
		alexaFail.setDevice(deviceInfo);
		alexaFail.setTokenResult(authCodeInfo);
		alexaFail.setAuthInfo(amazonAuthInfo);
		alexaFail.setSafetyMode(getAutoLoginFlag());
		((LinkDeviceAddActivity) getActivity()).replaceFragment(alexaFail,true);
	}

	final class AmazonWebViewClient extends WebViewClient {
		String errorParam = "error=access_denied";
		String codeParam = "code";
		String scopeParam = "scope";

		/**
		 * Once needHideLoading is set every finished page hides the overlay, and later page starts
		 * never re-show it because loadingShown stays true.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (needHideLoading)
				setLoadingVisible(false);

			Log.i("ALEXA", "onPageFinished:" + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i("ALEXA", "onPageStarted = " + url);

			if (loadingShown == false) {
				loadingShown = true;
				setLoadingVisible(true);
			} else {
				needHideLoading = true;
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.i("ALEXA", "onReceivedError：" + errorCode + ", description: "
					+ description + ", failingUrl : " + failingUrl);
			// Hiding here keeps the overlay from covering a page that failed to load.
			setLoadingVisible(false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("ALEXA", "shouldOverrideUrlLoading = " + url);

			// The redirect carries the authorization code on success
			if (url.contains(codeParam + "=")
					&& url.contains("&" + scopeParam + "=")) {
				// The substring test only pre-filters; a code is taken only if a query parameter
				// named exactly code exists. For example, ...?code=AB12&scope=x yields AB12 and
				// stops the WebView from loading the redirect, while ...?xcode=1&scope=x falls
				// through to default handling.
				Uri uri = Uri.parse(url);
				Set<String> set = uri.getQueryParameterNames();

				for (String str : set) {
					if (str.equals(codeParam)) {
						String code = uri.getQueryParameter(codeParam);
						onAuthCodeReceived(code);
						return true;
					}
				}
			} else if (url.contains(errorParam)) {
				finishActivityBack();
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

	}
}
