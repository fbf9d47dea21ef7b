/*
 * Shows the failure page after BLE setup fails, with an optional error hint, a retry link and a
 * direct-link option. setErrorMessage and setSecondFailure must be called before the view is
 * created, since onCreateView reads them. Retry pops back through the setup pages, and direct link
 * switches the activity to the direct Wi-Fi setup step.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.Harman.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.player.common.logging.debug.DebugLog;
import config.AppConfig;

public class BleConnFailedFragment extends EasyLinkStepFragment {

    private View rootView;
    private TextView errorHintView;
    private TextView retryView;
    private TextView directLinkView;
    private boolean secondFailure;
    private String errorMessage;

    @Override
    public void onNextClick() {
        super.onNextClick();
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
    }

    /**
     * Needs initViews to have run first, because both listeners are set on views it finds.
     */
    public void bindListeners() {
        // direct link
        directLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_HK_DIRECT_WIFISEETING);
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //retry again
                if (getActivity() == null) {
                    return;
                }
                // The -2 service-failure route sets secondFailure, and that makes retry call
                // popBackStack() once more than the normal failure route.
                if (secondFailure) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * A null or empty message leaves the hint invisible; setText still runs and clears the text in
     * that case.
     */
    public void showErrorHint() {
        if (!StringUtils.isEmpty(errorMessage)) {
            if (errorHintView != null) {
                DebugLog.logDebug("BLE-SETUP", "FragBLEConnFailed errorMsg:" + errorMessage);
                // initViews hides the hint; a message makes it visible.
                errorHintView.setVisibility(View.VISIBLE);
            }
        }
        errorHintView.setText(errorMessage);
    }

    /**
     * The hint starts invisible, the direct link is underlined through its paint flags, and it is
     * shown only when AppConfig.directLinkEnabled is set.
     */
    public void initViews() {
        errorHintView = (TextView) rootView.findViewById(R.id.error_hint);
        TextView tips_2_TextView = (TextView) rootView.findViewById(R.id.txt_dev_add_failed);
        retryView = (TextView) rootView.findViewById(R.id.vtxt_retry);
        directLinkView = (TextView) rootView.findViewById(R.id.txt_directlink);
        errorHintView.setVisibility(View.INVISIBLE);
        directLinkView.getPaint().setFlags(directLinkView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (AppConfig.directLinkEnabled) {
            directLinkView.setVisibility(View.VISIBLE);
        } else {
            directLinkView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_ble_conn_failed, null);
        initViews();
        bindListeners();
        showErrorHint();
        initLayout(rootView);
        setPrevVisible(rootView, false);
        setTitleText(rootView, getString(R.string.harman_ble_failed_title));

        return rootView;
    }

    /**
     * True only for the service-failure route; it makes retry pop one extra back-stack entry.
     */
    public void setSecondFailure(boolean secondFailure) {
        this.secondFailure = secondFailure;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
