/*
 * A setup step screen that inflates a cached layout, wires a continue button that closes the host
 * activity, and decides where the next and previous actions lead. The caller sets the fromSettings
 * flag through setFromSettings before the view is built. When it is set, the previous control is
 * hidden and next simply finishes the activity. When it is not set, next asks the hosting
 * MusicContentPagersActivity to show its device list.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

public class AlexaFinalFragment extends EasyLinkStepFragment {
    private View rootView = null;

    /**
     * False by default. Both initContinueButton (during onCreateView) and onNextClick read it, so
     * it must be set before the view is created to affect the previous control.
     */
    private boolean fromSettings;

    private Button continueButton;

    public AlexaFinalFragment() {
        new Handler();
        fromSettings = false;
    }

    public void setSetupCallback(DeviceItem s) {

    }

    public void setFromSettings(boolean val) {
        fromSettings = val;
    }

    @Override
    public void onNextClick() {
        if (getActivity() != null) {
            if (getFromSettings()) {
                getActivity().finish();
            } else {
                // The cast requires the host to be MusicContentPagersActivity whenever the step
                // was not opened from settings.
                Activity a = getActivity();
                ((MusicContentPagersActivity) a).showDeviceListPage(true);
            }
        }
    }

    @Override
    public void onPrevClick() {
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    public void bindContinueButton() {
        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    public void initContinueButton() {
        if (getFromSettings()) {
            setPrevVisible(rootView, false);
        } else {
            setPrevVisible(rootView, true);
        }
        continueButton = (Button) rootView.findViewById(R.id.vbtn_continue);
    }

    public boolean getFromSettings() {
        return fromSettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the layout is inflated only once
        // per fragment instance; inflating with a null parent ignores the root's XML layout
        // params.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_final, null);
        }
        // initContinueButton must run before bindContinueButton, because binding is silently
        // skipped while the button field is still null.
        initContinueButton();
        bindContinueButton();
        onReady();
        initLayout(rootView);
        return rootView;
    }

    public void onReady() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
