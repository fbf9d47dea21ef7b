/*
 * Shows release notes for the speaker and, when its firmware is out of date, offers an upgrade.
 * initViews opens a timed dialog, records the device version through ReleaseNoteVersions, and
 * loadContent then requests the notes through LightControlApi.fetchModelConfig. On success the
 * response text is split into lines, each shown as its own TextView in contentLayout, and on both
 * success and failure the loading dialog is dismissed. Next starts LinkDeviceAddActivity for an
 * upgrade, and Prev closes the whole DeviceOptionMenuActivity.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.data.LightControlApi;
import com.app.data.ReleaseNoteVersions;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.wiimu.util.AppLogger;

public class WhatsNewFragment extends EasyLinkStepFragment {
    private View rootView = null;
    private LinearLayout contentLayout;

    public WhatsNewFragment() {
    }

    /**
     * Upgrades the current device in LinkDeviceAddActivity (DeviceReadyPage); its result 1020
     * closes this menu (DeviceOptionMenuActivity.onActivityResult).
     */
    @Override
    public void onNextClick() {
        super.onNextClick();
        if (getActivity() != null) {
            // The extra "ready_upgrade" set to true and request code 1010 are what the host
            // activity receives back in onActivityResult.
            getActivity().startActivityForResult(new Intent(getActivity(), LinkDeviceAddActivity.class).putExtra("ready_upgrade", true), 1010);
        }
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        if (getActivity() != null) {
            // The host must be a DeviceOptionMenuActivity; under any other activity this cast
            // throws ClassCastException.
            DeviceOptionMenuActivity deviceOptionMenuActivity = (DeviceOptionMenuActivity) getActivity();
            deviceOptionMenuActivity.closeActivity();
        }
    }

    public void bindListeners() {
    }

    public void loadContent() {
        fetchReleaseNotes();
    }

    public void initViews() {
        // Shows a dialog with 20000 as its time and no listener, while the release notes load.
        WAApplication.instance.showTimedDialog(getActivity(), 20000, null);
        setTitleText(rootView, getString(R.string.harman_whatsnew_title));
        contentLayout = (LinearLayout) rootView.findViewById(R.id.textgroup);
        // selectedDevice wins when set, and currentDevice is only the fallback, so the version
        // recorded belongs to the device picked in the option menu.
        DeviceItem deviceItem = null;
        if (WAApplication.instance.selectedDevice == null) {
            deviceItem = WAApplication.instance.currentDevice;
        } else {
            deviceItem = WAApplication.instance.selectedDevice;
        }
        ReleaseNoteVersions.recordVersion(deviceItem);


        AppLogger.log("Acme", "FragWhatsnew setOldVer:" + WAApplication.instance.currentDevice.ssidName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_whatsnew, null);
        initViews();
        bindListeners();
        loadContent();
        initLayout(rootView);
        // A device that reports new firmware gets the upgrade button (onNextClick).
        if (WAApplication.instance.currentDevice.status.isVersionUpdate()) {
            setNextText(rootView, getString(R.string.harman_updatespeaker_upgrade));
            setNextIcon(rootView, false);
            setNextVisible(rootView, true);
        }
        return rootView;
    }

    private void fetchReleaseNotes() {
        LightControlApi.fetchModelConfig(new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // The reply can arrive after the fragment is detached; with no activity it returns
                // before touching the dialog or the views.
                if (getActivity() == null)
                    return;
                AppLogger.log("Acme", "FragWhatsnew getReleaseNoteForAcme onSuccess " + WAApplication.instance.currentDevice.ssidName);
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);

                HttpResponse resData = (HttpResponse) data;
                String configJson = resData.text;
                if (!StringUtils.isEmpty(configJson)) {
                    // One TextView per line: "Fix A\n\nFix B" gives three views, the middle one
                    // empty, while trailing empty lines are dropped by String.split.
                    String[] releaseText = configJson.split("\n");
                    addNoteViews(releaseText);
                }
            }


            @Override
            public void onFailure(Exception error) {
                // A failure is logged, the loading dialog is closed and no notes are added.
                AppLogger.log("Acme", "FragWhatsnew getReleaseNoteForAcme onFailure " + WAApplication.instance.currentDevice.ssidName);
                if (getActivity() == null)
                    return;
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }
        });
    }


    private void addNoteViews(String[] releaseText) {
        if (releaseText != null) {
            if (contentLayout != null) {
                // Clearing first means a second successful reply replaces the notes instead of
                // appending a second copy.
                contentLayout.removeAllViews();
            }
            for (String text : releaseText) {
                TextView tv = new TextView(getActivity());
                tv.setText(text);
                // 10 dp of horizontal padding on each side, converted to pixels with dpToPx.
                tv.setPadding((int) dpToPx(10), 0, (int) dpToPx(10), 0);
                tv.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
                // Without a unit, TextView.setTextSize treats 14 as scaled pixels.
                tv.setTextSize(14);
                if (contentLayout != null) {
                    contentLayout.addView(tv);
                }
            }
        }
    }

    private float dpToPx(int dp) {
        // Adding 0.5 before the int cast in the caller rounds to the nearest pixel: at density
        // 2.625, 10 dp gives 26.25 + 0.5 = 26.75, cast to 26.
        return (dp * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5f);
    }
}
