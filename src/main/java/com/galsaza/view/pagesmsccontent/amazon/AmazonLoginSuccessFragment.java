/*
 * Shows the step after a successful authorization: the device title, a hint whose highlighted
 * phrase either launches the companion app or opens its store listing, and a Next button leading
 * to AlexaFarFieldOptionFragment. onCreateView wires these in order, initViews first because the
 * later steps use the views and resources it assigns. launchAmazonAppIfInstalled both checks for
 * the app and, when asked, launches it, while isAppInMarket and openAppStore handle the case where
 * it is missing.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvinor.DrawableTintUtils;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

import java.util.List;

public class AmazonLoginSuccessFragment extends EasyLinkStepFragment{
	private View rootView = null;
	private Resources resources = null;

	private TextView titleView;
	private TextView descriptionView;

	private Button nextButton=null;
	private DeviceItem deviceInfo = null;
	private boolean appInstalled = false;
	private Handler mainHandler = new Handler();

	/**
	 * Does nothing unless a market activity from com.android.vending exists; the listing intent is
	 * then restricted to that package and posted to the main-thread handler.
	 */
	private void openAppStore() {
		if (isAppInMarket(WAApplication.instance.getBaseContext(),
				"com.android.vending") == false)
			return;

		if (mainHandler == null)
			return;

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.parse("market://details?id=com.amazon.dee.app");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setPackage("com.android.vending");
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
		});
	}

	private void setupDownloadHint() {
		TextView tv = (TextView) rootView.findViewById(R.id.tv_learnMore);
		if (tv == null)
			return;

		String targetString = resources
				.getString(R.string.harman_alexa_success_downloadhint_alexaapp);
		// The install check picks the hint string, and the target phrase is wrapped in a font tag
		// so Html.fromHtml colors it.
		if (this.launchAmazonAppIfInstalled(false)) {
			tv.setText(Html.fromHtml(String.format(
					getString(R.string.harman_alexa_success_downloadhint1),
					"<font color=#10E3BC>"+targetString+"</font>")));
		} else {
			tv.setText(Html.fromHtml(String.format(
					getString(R.string.harman_alexa_success_downloadhint2),
					"<font color=#10E3BC>"+ targetString+"</font>")));
		}

		// The span is rebuilt on the plain text, dropping the Html color, so updateDrawState
		// supplies the color. The formatted hint must contain targetString because start goes
		// straight into setSpan: a 5-character target found at index 10 makes characters 10 to 15
		// clickable.
		int start = tv.getText().toString().indexOf(targetString);

		SpannableString ss = null;

		ss = new SpannableString(tv.getText().toString());
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Installation is re-checked at click time, so an app installed after the view was
				// built is launched instead of the store opening.
				if (launchAmazonAppIfInstalled(false))
					launchAmazonAppIfInstalled(true);
				else
					openAppStore();

			}

			@Override
			public void updateDrawState(TextPaint paint) {
				super.updateDrawState(paint);
				paint.setColor(resources
						.getColor(R.color.harman_alexabtn_00ABF0));
				paint.setUnderlineText(false);
			}

		}, start, start + targetString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The span is exclusive at both ends, so the period appended after it is not clickable.
		tv.setText(ss);
		tv.append(".");

		tv.setHighlightColor(Color.TRANSPARENT);
		// LinkMovementMethod delivers taps to the ClickableSpan; the transparent highlight avoids
		// a colored flash on tap.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		Drawable drawable = DrawableTintUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_a_004");
		
		Drawable dd = DrawableTintUtils.tintDrawable(WAApplication.instance, drawable, resources.getColor(R.color.harman_alexabtn_00ABF0));
		
		titleView.setBackground(dd);		
		descriptionView.setBackground(dd);		
	}
	
	public void setupNextButton() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlexaFarFieldOptionFragment fragFarFileOption = new AlexaFarFieldOptionFragment();
				fragFarFileOption.setDevice(deviceInfo);
				// The safety mode passed on is appInstalled as set through setAppInstalled, not
				// the package check done in this class.
				fragFarFileOption.setSafetyMode(isAppInstalled());
				((LinkDeviceAddActivity)getActivity()).replaceFragment(fragFarFileOption, true);
			}
		});
	}
	

	public void showDownloadHint() {
		setupDownloadHint();
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();
		this.setPrevVisible(rootView, false);
		titleView = (TextView) rootView.findViewById(R.id.vtxt1);
		descriptionView = (TextView) rootView.findViewById(R.id.vtxt3);
		nextButton = (Button)rootView.findViewById(R.id.vbtn1);
			nextButton.setText(resources.getString(R.string.global_next));

		if (deviceInfo != null) {
			String title = deviceInfo.name;
			// The device name is preferred, with ssidName used when it is empty; without a device
			// the title is left unchanged.
			if (StringUtils.isEmpty(title))
				title = deviceInfo.ssidName;

			this.setTitleText(rootView, title);

		}
	}

	public boolean isAppInstalled() {
		return appInstalled;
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
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_amazon_alexa_login_success_far_filed_harman,
					null);
		}
		initViews();
		setupNextButton();
		showDownloadHint();
		this.initLayout(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Next finishes the whole host activity, whereas Prev only pops this fragment.
	 */
	@Override
	public void onNextClick() {
		if(getActivity()!=null)
			getActivity().finish();
	}

	@Override
	public void onPrevClick() {
		if(getActivity()!=null)
			getActivity().getSupportFragmentManager().popBackStack();
	}

	public void setDeviceInfo(DeviceItem device) {
		this.deviceInfo = device;
	}

	/**
	 * The app counts as installed when the package manager returns a launch intent for its
	 * package; with launch false this only checks, which is how the hint and click handler first
	 * use it.
	 */
	private boolean launchAmazonAppIfInstalled(boolean launch) {
		boolean isInstall = false;

		PackageManager localPackageManager = WAApplication.instance
				.getApplicationContext().getPackageManager();

		boolean bFlag;
		Intent localIntent = localPackageManager
				.getLaunchIntentForPackage("com.amazon.dee.app");

		if (localIntent != null) {
			bFlag = true;
		} else {
			bFlag = false;
		}

		isInstall = bFlag;
		if (isInstall) {
			if (launch)
				startActivity(localIntent);
		}

		return isInstall;
	}

	public void setAppInstalled(boolean install) {
		appInstalled = install;
	}

	/**
	 * Searches activities answering MAIN with the APP_MARKET category and returns true only if one
	 * belongs to PackageName; a null context or no matches yield false.
	 */
	public boolean isAppInMarket(Context context, String PackageName) {
		boolean result = false;
		if (context == null) {
			return result;
		}

		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.APP_MARKET");

		PackageManager pManager = context.getPackageManager();
		List<ResolveInfo> infos = pManager.queryIntentActivities(intent, 0);

		if (infos == null || infos.size() == 0) {
			return false;
		}

		int size = infos.size();
		for (int i = 0; i < size; i++) {
			String packagename = "";
			try {
				// A failure reading the package name leaves it empty, so that entry is skipped
				// instead of ending the search.
				packagename = infos.get(i).activityInfo.packageName;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(packagename)
					&& packagename.equals(PackageName)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
