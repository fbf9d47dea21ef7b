package com.galsaza.view.pagesmsccontent.upgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.amazon.AlexaFinalFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

/**
 * Step page "ready for device upgrade": the device reports new firmware. Upgrade opens
 * DeviceUpgradeFragment for the device (its Retry comes back here); Skip goes on as a finished
 * upgrade does: the Alexa final page in the Alexa flow, else the setup activity closes.
 */
public class DeviceReadyPage extends EasyLinkStepFragment {
    private View rootView = null;
    private DeviceItem device = null;
    /**
     * Continue to the Alexa pages after the upgrade (DeviceUpgradeFragment.setAlexa). The three
     * setters below are the callers' names for it.
     */
    private boolean alexa = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_device_ready_upgrade, null);
        }
        ((TextView) rootView.findViewById(R.id.vtxt1)).setText(device.status.newVersion);

        rootView.findViewById(R.id.vbtn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUpgradeFragment fragment = new DeviceUpgradeFragment();
                fragment.setDevice(device);
                fragment.setAlexa(alexa);
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
            }
        });
        rootView.findViewById(R.id.vbtn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alexa) {
                    AlexaFinalFragment fragment = new AlexaFinalFragment();
                    fragment.setSetupCallback(device);
                    fragment.setFromSettings(true);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                } else {
                    ((LinkDeviceAddActivity) getActivity()).finishWithAnimation();
                }
            }
        });

        initLayout(rootView);
        setPrevVisible(rootView, false);
        setTitleText(rootView, getString(R.string.harman_updatespeaker_title));
        return rootView;
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public void setFromSettings(boolean alexa) {
        this.alexa = alexa;
    }

    public void setSafetyMode(boolean alexa) {
        this.alexa = alexa;
    }

    public void setUpgrade(boolean alexa) {
        this.alexa = alexa;
    }
}
