/*
 * First step of the auto-upgrade setup: the user taps one of three region labels, then confirms.
 * Tapping a label stores its string in selectedRegion and moves a check drawable onto it. The
 * confirm button writes that string into WAApplication.instance.lastSsid, where
 * UpdateSettingsFragment shows it, and opens AutoUpgradeTimeFragment for the same device through
 * the host DeviceOptionMenuActivity. The device is captured in onCreate, and confirming does
 * nothing without an activity or a device.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu.autoupgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.DeviceOptionMenuActivity;

public class CountryFragment extends EasyLinkStepFragment {
    private View rootView = null;
    private TextView region1Text;
    private TextView region2Text;
    private TextView region3Text;
    private DeviceItem device;
    /**
     * The order matches the index that highlightRegion receives: 0, 1 and 2 for the first, second
     * and third label.
     */
    private TextView[] regionTexts;
    /**
     * Stays null until a label is tapped; confirming first stores null, and UpdateSettingsFragment
     * then leaves its region label as it is.
     */
    private String selectedRegion;
    private Button confirmButton;

    public CountryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The option menu's device, as on the other option pages.
        device = WAApplication.instance.selectedDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_select_country, null);
        initViews();
        bindListeners();
        setupViews();
        initLayout(rootView);
        return rootView;
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void bindListeners() {
        // regionClickListener is a field initializer, so it already exists when onCreateView
        // reaches this point.
        confirmButton.setOnClickListener(regionClickListener);

        region1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is the label's localized string, not an index, so what is shown
                // later depends on the current language.
                selectedRegion = getString(R.string.harman_country_choose1);
                highlightRegion(0);
            }
        });

        region2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRegion = getString(R.string.harman_country_choose2);
                highlightRegion(1);
            }
        });

        region3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRegion = getString(R.string.harman_country_choose3);
                highlightRegion(2);
            }
        });

    }

    public void initViews() {
        setTitleText(rootView, getString(R.string.harman_country_title));

        confirmButton = (Button) rootView.findViewById(R.id.vbtn);
        region1Text = (TextView) rootView.findViewById(R.id.btn_lan1);
        region2Text = (TextView) rootView.findViewById(R.id.btn_lan2);
        region3Text = (TextView) rootView.findViewById(R.id.btn_lan3);

        regionTexts = new TextView[]{region1Text, region2Text, region3Text};
    }

    public void setupViews() {
    }

    private void highlightRegion(int regionIndex) {
        // Clears the drawable from every other label, so only one region is marked at a time.
        for (int i = 0; i < regionTexts.length; ++i) {
            if (i != regionIndex) {
                regionTexts[i].setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                // The check drawable goes in the right-hand compound drawable slot, at its
                // intrinsic size.
                regionTexts[i].
                        setCompoundDrawablesWithIntrinsicBounds(null, null,
                                this.getResources().getDrawable(R.drawable.global_choice_an), null);
            }
        }
    }


    View.OnClickListener regionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmRegion(v);
        }
    };

    private void confirmRegion(View v) {
        // A missing device ends the flow here, because AutoUpgradeTimeFragment needs one to send
        // the upgrade time.
        if (getActivity() == null || device == null)
            return;
        WAApplication.instance.lastSsid = selectedRegion;
        AutoUpgradeTimeFragment chooseTimeFragm = new AutoUpgradeTimeFragment();
        // Hands the device over before showing the page, because AutoUpgradeTimeFragment's
        // onNextClick sends the time for that device.
        chooseTimeFragm.setDevice(device);
        // Assumes the host is DeviceOptionMenuActivity; any other host throws ClassCastException
        // here.
        DeviceOptionMenuActivity optionMenuActivity = (DeviceOptionMenuActivity) getActivity();
        optionMenuActivity.showFragment(chooseTimeFragm, true);
    }

}
