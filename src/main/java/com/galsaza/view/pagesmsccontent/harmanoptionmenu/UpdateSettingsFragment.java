/*
 * Shows the region and the auto-upgrade time that other option pages left in application-wide
 * fields of WAApplication.instance. onCreateView inflates the layout once, then initViews finds
 * the text views, and only after that does showTimeInfo fill them, since it writes into those
 * views. The region comes from lastSsid, which CountryFragment sets, and the hour, minute and
 * AM/PM flag come from AutoUpgradeTimeFragment.onNextClick. Back pops this page off the fragment
 * back stack, and Next only runs the base behaviour.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ClockView;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

public class UpdateSettingsFragment extends EasyLinkStepFragment {
    /**
     * Kept across onCreateView calls, so the layout is inflated only on the first one and later
     * calls reuse the same view tree.
     */
    private View rootView = null;
    private String timeZone;
    private TextView timeZoneText;
    private String gmtOffset;
    private TextView autoTimeText;


    public UpdateSettingsFragment() {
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

    public void showTimeInfo() {
        // lastSsid holds the region string that CountryFragment.confirmRegion stored, shown here
        // as the time zone name.
        timeZone = WAApplication.instance.lastSsid;
        gmtOffset = WAApplication.instance.timeZoneOffset;
        // The label is written only when both the region and the offset are non-empty, so
        // otherwise the layout's own text stays; for example "Europe" and "+1" give "Europe,
        // GMT+1".
        if (timeZone != null && gmtOffset != null && !gmtOffset.isEmpty() && timeZone != null && !timeZone.isEmpty()) {
            timeZoneText.setText(timeZone + ", GMT" + gmtOffset);
        }
        int hour = WAApplication.instance.hour;
        int minute = WAApplication.instance.minute;
        int amPm = WAApplication.instance.amPm;
        // amPm 1 means PM and 0 means AM, and any other value leaves the time label untouched.
        // Minutes below 10 get a leading zero, so hour 9, minute 5, amPm 1 shows "9:05 PM".
        if (amPm == 1) {
            if (minute < 10) {
                autoTimeText.setText(hour + ":0" + minute + " PM");
            } else {
                autoTimeText.setText(hour + ":" + minute + " PM");
            }
        } else if (amPm == 0) {
            if (minute < 10) {
                autoTimeText.setText(hour + ":0" + minute + " AM");
            } else {
                autoTimeText.setText(hour + ":" + minute + " AM");
            }
        }
    }

    public void bindListeners() {
    }

    public void initViews() {
        setTitleText(rootView, getString(R.string.harman_updatesettings_title));
        timeZoneText = (TextView) rootView.findViewById(R.id.time_zone);
        autoTimeText = (TextView) rootView.findViewById(R.id.auto_time);
        ClockView clockView = (ClockView) rootView.findViewById(R.id.clock_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_updata_setting, null);
        initViews();
        bindListeners();
        // Must come after initViews, which assigns timeZoneText and autoTimeText.
        showTimeInfo();
        initLayout(rootView);
        return rootView;
    }
}
