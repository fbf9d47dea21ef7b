/*
 * Lets the user choose the daily time for silent firmware upgrades with three scroll pickers:
 * AM/PM, hours 1 to 12 and minutes 00 to 59. Each selection updates the hour, minute or amPm field
 * and refreshes a "From h:mm AM" preview. Next copies the three values into
 * WAApplication.instance, where UpdateSettingsFragment reads them, and converts them to a 24-hour
 * string. Only when AppConfig.silentUpgradeEnabled is set is that string sent to the device
 * through UpdateChecker.setSilenceUpdateTime, and then the page pops itself off the back stack.
 * setDevice must be called before Next is pressed, as CountryFragment does.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu.autoupgrade;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import config.AppConfig;

import com.h.callback.UpdateChecker;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.pickview.PickerScrollView;
import com.galsaza.utils.pickview.model.PickItem;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

import java.util.ArrayList;
import java.util.List;

public class AutoUpgradeTimeFragment extends EasyLinkStepFragment {
    private View rootView = null;
    private PickerScrollView amPmPicker;
    private PickerScrollView hourPicker;
    private PickerScrollView minutePicker;

    private List<PickItem> amPmItems;
    private List<PickItem> hourItems;
    private List<PickItem> minuteItems;

    private String amLabel = null;
    private String pmLabel = null;

    /**
     * The defaults, 1:00 AM, match index 0 of each picker, which initPickerData selects, so the
     * preview and the pickers agree before any selection.
     */
    private int hour = 1;
    private int minute = 0;
    private int amPm = 0;

    private TextView timeText;
    private DeviceItem device;

    private void initPickerData() {
        amPmItems = new ArrayList<PickItem>();
        hourItems = new ArrayList<PickItem>();
        minuteItems = new ArrayList<PickItem>();

        // Hours run 1 to 12, so position 0 is "1" and 12 is the last item.
        for (int i = 1; i <= 12; i++) {
            hourItems.add(new PickItem(String.valueOf(i)));
        }
        for (int i = 0; i < 60; i++) {
            // Minutes below 10 are zero-padded for display ("07"), and the listener's
            // Integer.parseInt turns "07" back into 7.
            if (i < 10 && i >= 0) {
                minuteItems.add(new PickItem("0" + i));
            } else {
                minuteItems.add(new PickItem(i + ""));
            }
        }

        // Needs amLabel and pmLabel to be set already; initViews loads them from string resources
        // before it calls initPickerData.
        amPmItems.add(new PickItem(amLabel));
        amPmItems.add(new PickItem(pmLabel));


        amPmPicker.setData(amPmItems);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        amPmPicker.setSelected(0);
        hourPicker.setSelected(0);
        minutePicker.setSelected(0);
    }


    private void updateTimeText() {
        if (amPm == 0) {
            if (minute < 10)
                timeText.setText("From " + hour + ":0" + minute + " AM");
            else
                timeText.setText("From " + hour + ":" + minute + " AM");

        } else if (amPm == 1) {
            if (minute < 10)
                timeText.setText("From " + hour + ":0" + minute + " PM");
            else
                timeText.setText("From " + hour + ":" + minute + " PM");
        }
    }

    public void bindPickerListeners() {

        amPmPicker.setOnSelectListener(new PickerScrollView.OnPickerSelectListener() {

            @Override
            public void onSelect(PickItem pickers, int pos) {
                // Only an exact match with the AM label gives 0, and any other value is treated as
                // PM.
                if (pickers.getValue().equals(amLabel)) {
                    setAmPm(0);
                } else {
                    setAmPm(1);
                }
            }
        });

        hourPicker.setOnSelectListener(new PickerScrollView.OnPickerSelectListener() {

            @Override
            public void onSelect(PickItem pickers, int pos) {
                setHour(Integer.parseInt(pickers.getValue()));
            }
        });

        minutePicker.setOnSelectListener(new PickerScrollView.OnPickerSelectListener() {

            @Override
            public void onSelect(PickItem pickers, int pos) {
                setMinute(Integer.parseInt(pickers.getValue()));
            }
        });
    }

    public void initViews() {
        amLabel = WAApplication.instance.getString(R.string.alarm_am);
        pmLabel = WAApplication.instance.getString(R.string.alarm_pm);

        timeText = (TextView) rootView.findViewById(R.id.auto_time_show);

        amPmPicker = (PickerScrollView) rootView.findViewById(R.id.picker1);
        hourPicker = (PickerScrollView) rootView.findViewById(R.id.picker2);
        minutePicker = (PickerScrollView) rootView.findViewById(R.id.picker3);
        // The maximum and minimum text sizes are set to the same ts_20 dimension on all three
        // pickers.
        amPmPicker.setMaxTextSize(getActivity().getResources().getDimension(R.dimen.ts_20));
        amPmPicker.setMinTextSize(getActivity().getResources().getDimension(R.dimen.ts_20));
        hourPicker.setMaxTextSize(getActivity().getResources().getDimension(R.dimen.ts_20));
        hourPicker.setMinTextSize(getActivity().getResources().getDimension(R.dimen.ts_20));
        minutePicker.setMaxTextSize(getActivity().getResources().getDimension(R.dimen.ts_20));
        minutePicker.setMinTextSize(getActivity().getResources().getDimension(R.dimen.ts_20));
        initPickerData();
        // Runs after initPickerData so the preview shows the default 1:00 AM.
        updateTimeText();
    }

    public void setupViews() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_select_auto_upgrade_time, null);
        }

        initViews();
        bindPickerListeners();
        setupViews();
        setNextText(rootView,getString(R.string.harman_auto_upgrade_btn));
        setNextIcon(rootView,false);
        setTitleText(rootView, getString(R.string.harman_auto_upgrade_title));
        initLayout(rootView);
        setNextVisible(rootView,true);
        return rootView;
    }


    @Override
    public void onNextClick() {
        super.onNextClick();
        if (getActivity() != null) {
            // Stored in the application object so UpdateSettingsFragment.showTimeInfo can show the
            // chosen time later.
            WAApplication.instance.amPm = amPm;
            WAApplication.instance.minute = minute;
            WAApplication.instance.hour = hour;
            String time = null;
            // The device gets a 24-hour "hour:minute" string: 3:45 PM becomes "15:45", 9:30 AM
            // stays "9:30", 12:10 AM becomes "0:10" and 12:10 PM "12:10".
            if (amPm == 1) {
                int hour24 = hour % 12 + 12;
                // The minute is not zero-padded in this string, so 9:05 PM is sent as "21:5".
                time = hour24 + ":" + minute;
            } else {
                time = hour % 12 + ":" + minute;
            }
            // Sent before popBackStack; the request runs asynchronously and only logs its outcome,
            // so leaving the page does not wait for the device.
            sendUpgradeTime(time);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void setDevice(DeviceItem item) {
        device = item;
    }

    private void sendUpgradeTime(final String intTime) {
        if (AppConfig.silentUpgradeEnabled) {
            // The same time string is passed as both time arguments, together with the device
            // given to setDevice.
            UpdateChecker.setSilenceUpdateTime(device, intTime, intTime, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    Log.i("Acme", "------Slience Upgrade Successfully!------");
                }

                @Override
                public void onFailure(Exception error) {
                    Log.i("Acme", "------Slience Upgrade Failed------");
                }
            });
        }
    }

    /**
     * Each setter updates its field and then redraws the preview, so the label always reflects the
     * latest picker values.
     */
    private void setAmPm(int amPm) {
        this.amPm = amPm;
        updateTimeText();
    }

    private void setHour(int hour) {
        this.hour = hour;
        updateTimeText();
    }

    private void setMinute(int minute) {
        this.minute = minute;
        // Builds the same preview text as updateTimeText directly: with hour 3 and PM, choosing
        // minute 4 shows "From 3:04 PM".
        if (amPm == 0) {
            if (minute < 10)
                timeText.setText("From " + hour + ":0" + this.minute + " AM");
            else
                timeText.setText("From " + hour + ":" + this.minute + " AM");
        } else if (amPm == 1) {
            if (minute < 10)
                timeText.setText("From " + hour + ":0" + this.minute + " PM");
            else
                timeText.setText("From " + hour + ":" + this.minute + " PM");
        }
    }

}
