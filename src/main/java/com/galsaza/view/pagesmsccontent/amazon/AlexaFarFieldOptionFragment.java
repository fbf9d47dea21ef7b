/*
 * A setup-flow step that shows a far-field illustration chosen from the device model and a confirm
 * button that either closes the hosting activity or moves on to the upgrade-ready page or the
 * final Alexa page. The caller sets the device, and optionally safety mode, before the view is
 * built, because onCreateView reads device.status straight away. onCreateView then works out
 * whether a usable new firmware version exists, binds the views, attaches the click listener and
 * refreshes the Prev button and the image. The animation listeners restart their animations on the
 * top and bottom images, and the flash listener also swaps the far-field image between a blue and
 * a red drawable.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.melvinor.DrawableTintUtils;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.Logger2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.upgrade.DeviceReadyPage;
import config.AppConfig;

public class AlexaFarFieldOptionFragment extends EasyLinkStepFragment {
    private View rootView = null;
    private Handler handler = new Handler();
    private Button confirmButton;
    /**
     * Set in onCreateView: true only when device.status exists and its newVersion is non-empty and
     * does not start with "0". For example, "0.0.0" gives false and "4.2.8020" gives true. It
     * gates the upgrade branch of the confirm click.
     */
    private boolean firmwareValid;

    private DeviceItem device = null;
    /**
     * Chooses how the flash handler applies its drawable: setImageDrawable when true,
     * setBackgroundDrawable when false.
     */
    private boolean useImageSource = false;
    /**
     * When true, the Prev button is hidden and the confirm click continues to a further page
     * instead of closing the activity.
     */
    private boolean safetyMode = false;
    Animation ringAnimation = null;
    Animation flashAnimation = null;
    /**
     * Flips after each successful colour swap, so the far-field image alternates blue, red, blue.
     */
    boolean isBlueTurn = true;
    ImageView farFieldImage = null;
    ImageView topImage = null;
    ImageView bottomImage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime and reused if onCreateView runs
        // again, while the views are rebound on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_option_far_field_harman, null);
        }

        DeviceProperty deviceProperty = device.status;
        // A null status, an empty newVersion or a version starting with "0" all count as no usable
        // firmware.
        if (deviceProperty == null || StringUtils.isEmpty(deviceProperty.newVersion) || device.status.newVersion.startsWith("0")) {
            firmwareValid = false;
        } else {
            firmwareValid = true;
        }
        bindViews();
        setupClickListener();
        refreshView();
        initLayout(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    @Override
    public void onNextClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPrevClick() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Requires rootView to be inflated. The title uses the device name and falls back to ssidName
     * when the name is empty.
     */
    public void bindViews() {
        confirmButton = (Button) rootView.findViewById(R.id.vbtn1);
        TextView deviceName = (TextView) rootView.findViewById(R.id.device_name);
        if (device != null) {
            String displayName = device.name;
            if (StringUtils.isEmpty(displayName)) {
                displayName = device.ssidName;
            }
            setTitleText(rootView, displayName);
        }
        farFieldImage = (ImageView) rootView.findViewById(R.id.vimg1);
        topImage = (ImageView) rootView.findViewById(R.id.vimg3);
        bottomImage = (ImageView) rootView.findViewById(R.id.vimg2);
    }

    public void setupClickListener() {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(clickListener);
        }
    }

    /**
     * The Prev button is visible only outside safety mode. The far-field image is re-picked on
     * each refresh.
     */
    public void refreshView() {
        if (getSafetyMode()) {
            setPrevVisible(rootView, false);
        } else {
            setPrevVisible(rootView, true);
        }
        updateFarFieldImage();
    }

    /**
     * The model is matched case-insensitively by substring, and "Portable" is tested before
     * "Astra", so a model containing both words gets _002. Any other model, or a null or empty
     * one, keeps _001. If the drawable is not found, the current background stays.
     */
    private void updateFarFieldImage() {
        String bitName = "alexa_far_001";
        if (device != null &&
                !StringUtils.isEmpty(device.model) &&
                device.model.toUpperCase().contains("Portable".toUpperCase())) {
            bitName = "alexa_far_002";
        } else if (device != null &&
                !StringUtils.isEmpty(device.model) &&
                device.model.toUpperCase().contains("Astra".toUpperCase())) {
            bitName = "alexa_far_003";
        }

        Drawable drawable = DrawableTintUtils.getDrawableByName(WAApplication.instance, 0, bitName);
        if (drawable != null) {
            farFieldImage.setBackgroundDrawable(drawable);
        }
    }

    public boolean getSafetyMode() {
        return safetyMode;
    }

    public void setSafetyMode(boolean mode) {
        this.safetyMode = mode;
    }


    /**
     * Restarts the ring animation on the bottom image each time it ends, which loops it
     * indefinitely.
     */
    Animation.AnimationListener ringAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            bottomImage.startAnimation(ringAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Animation.AnimationListener ringRepeatListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            bottomImage.startAnimation(ringAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    Animation.AnimationListener flashAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        // Restarts the flash on the top image, then 500 ms later swaps the far-field drawable.
        // isBlueTurn flips only when the drawable was found, so a missing drawable retries the
        // same colour on the next cycle.
        @Override
        public void onAnimationEnd(Animation animation) {
            topImage.startAnimation(flashAnimation);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = isBlueTurn == true ?
                            DrawableTintUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_success_01_blue") :
                            DrawableTintUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_success_01_red");
                    if (drawable != null) {
                        if (useImageSource) {
                            farFieldImage.setImageDrawable(drawable);
                        } else {
                            farFieldImage.setBackgroundDrawable(drawable);
                        }
                        isBlueTurn = !isBlueTurn;
                    }
                }
            }, 500);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Outside safety mode, the click just closes the activity. In safety mode it opens the
            // upgrade-ready page only when AppConfig.useSafetyModeForDevice is false,
            // AppConfig.showUpgradeFlow is true and firmwareValid is true. Otherwise it opens the
            // final Alexa page. Both branches cast the host to LinkDeviceAddActivity.
            if (view == confirmButton) {
                if (!getSafetyMode()) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    if (!AppConfig.useSafetyModeForDevice && AppConfig.showUpgradeFlow && firmwareValid) {
                        Logger2.logInfo("AMAZON_ALEXA", "bUseSafetyModeForDevice = false, FragAmazonAlexaOption_FraField go to FragReadyToUpgrade");
                        DeviceReadyPage readyFragment = new DeviceReadyPage();
                        readyFragment.setDevice(device);
                        readyFragment.setSafetyMode(getSafetyMode());
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(readyFragment, true, true);
                    } else {
                        Logger2.logInfo("AMAZON_ALEXA", "bUseSafetyModeForDevice = true, FragAmazonAlexaOption_FraField go to FragAmazonAlexaFinal");
                        AlexaFinalFragment fragFinal = new AlexaFinalFragment();
                        fragFinal.setSetupCallback(device);
                        fragFinal.setFromSettings(getSafetyMode());
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragFinal, true);
                    }
                }
            }
        }
    };
}
