/*
 * Lets the user type the name and password of a network the scan did not list. onCreateView does
 * all setup once, on first inflation. The connect button calls startNetworkConfig, which checks
 * WifiUtils.isAllureNetwork(), saves the password, puts a bare ApScanItem holding only the typed
 * SSID into the static LinkDeviceAddActivity.linkInfo and advances the activity to the
 * network-config step. The keyboard is hidden on back and on stop.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.data.model.ApScanItem;
import com.data.model.DeviceItem;
import com.data.db.WifiPasswordStore;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

/**
 *   Fragment for entering the ssid and password of a network that is not in the list
 */
public class DirectOtherFragment extends EasyLinkStepFragment {
    private View rootView;

    private EditText ssidEdit;
    private EditText pwdEdit;
    private Button   connectButton;

    /**
     * Password store; here the password is saved under the SSID exactly as typed, while the list
     * screen uses the scan's hex SSID.
     */
    private WifiPasswordStore connector;

    public DirectOtherFragment() {
        new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadDefaults() {
    }

    /**
     * Gives a toast naming the device's ssidName and stops when isAllureNetwork() is false. An
     * empty SSID or password is passed on as typed. The activity gets isRetrying set to true, the
     * device name as title and the password in deviceName before LINK_HK_DIRECT_NETWORKCONFIG is
     * shown.
     */
    private void startNetworkConfig() {
        DeviceItem device = WAApplication.instance.currentDevice;

        if (!WifiUtils.isAllureNetwork())
        {
            String msg = String.format(getString(R.string.harman_direct_selectnetwork_failedtoast), device.ssidName);
            WAApplication.instance.showToast(getActivity(), true, msg);
            return;
        }
        LinkDeviceAddActivity.linkDevice= WAApplication.instance.currentDevice;

        // A null Editable is read as an empty SSID.
        String ssid = ssidEdit.getText() != null ? ssidEdit.getText().toString() : "";
        Editable pwdText = pwdEdit.getText();
        if (pwdText != null) {
            String pwd = pwdText.toString();

            if (connector != null) {
                connector.savePassword(ssid, pwd);
            }

            ApScanItem item = new ApScanItem();
            item.ssid = ssid;
            LinkDeviceAddActivity.linkInfo = item;

            ((LinkDeviceAddActivity) getActivity()).isRetrying = true;
            ((LinkDeviceAddActivity) getActivity()).title = device.name;
            ((LinkDeviceAddActivity) getActivity()).deviceName = pwd;
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_HK_DIRECT_NETWORKCONFIG);
        }
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
    }

    @Override
    public void onPrevClick() {
        // Hides the keyboard before popping back, so it does not stay over the previous step.
        super.onPrevClick();
        hideKeyboard();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void bindListeners() {
        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startNetworkConfig();
            }
        });
    }

    /**
     * Uses the password field's window token to hide the soft keyboard.
     */
    protected void hideKeyboard() {
        InputMethodManager ipManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = ipManager.isActive();
        if (isOpen & ipManager != null) {
            ipManager.hideSoftInputFromWindow(pwdEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void initData() {
        loadDefaults();
    }

    public void findViews() {
        connector = new WifiPasswordStore(getActivity());

        setTitleText(rootView, WAApplication.instance.getResources().getString(R.string.harman_direct_networkconfig_other_title));
        // The next button is hidden, so the connect button is the only way forward.
        setNextVisible(rootView, false);

        ssidEdit = (EditText) rootView.findViewById(R.id.edit_ssid);
        pwdEdit = (EditText) rootView.findViewById(R.id.edit_pwd);

        connectButton = (Button) rootView.findViewById(R.id.vtxt_connect);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners and data are set up only on the first inflation; later calls return the
        // cached view unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directlink_other_harman, null);

            findViews();

            bindListeners();

            initData();

            initLayout(rootView);
        }

        return rootView;
    }

    @Override
    public void onStop() {
        hideKeyboard();
        super.onStop();
    }
}
