/*
 * Lets the user choose the Alexa language for a device and send the choice to it. The list is
 * built from two parallel string arrays. On each resume the device's current language is fetched
 * and preselected, and row taps replace that choice. The done button sends the code in
 * selectedLanguage, then moves on to the login-success step, with an extra endpoint request first
 * for ja-JP. linkMode must be set before onCreate, because it decides where the device comes from,
 * the button label and how back navigation works.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.h.alexa.AlexaApi;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.Logger2;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.view.pagesmsccontent.amazon.language.LanguageAdapter;
import com.galsaza.view.pagesmsccontent.amazon.language.LanguageItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

import java.util.ArrayList;
import java.util.List;

public class AlexaLanguageFragment extends EasyLinkStepFragment {
    /**
     * Code last reported by the device; it stays empty until loadCurrentLanguage gets a non-null
     * response text.
     */
    private String currentLanguage = "";
    /**
     * Code that the done button sends. It is set by the fetch callback or by a row tap, and while
     * it is null or empty, done does nothing.
     */
    private String selectedLanguage;

    private View rootView = null;
    private boolean linkMode = false;

    private DeviceItem device;

    private ListView languageList;
    private Button doneButton;
    private LanguageAdapter adapter;

    View.OnClickListener clickListener = this::onDoneClicked;

    /**
     * Fetches the device's language and highlights the row whose code matches it
     * case-insensitively, so "en-us" from the device selects an "EN-US" key. If no row matches,
     * the highlight stays as it was, but selectedLanguage still takes the returned code.
     */
    private void loadCurrentLanguage() {
        if (this.device == null)
            return;

        WAApplication.instance.showLoadingDialog(getActivity(), true, null);

        AlexaApi.getLanguage(device, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(final Object result) {

                // The dialog is closed before the null checks so it also closes when the response
                // is empty.
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);

                if (result == null)
                    return;

				String lang = ((HttpResponse)result).text;
				if (lang == null) {
					return;
				}

				currentLanguage = lang;

				List<LanguageItem> li = adapter.getItems();

				// The loop never breaks, so if several codes match, the last one stays selected.
				for (int i=0;i<li.size();i++) {
				    String s_lc = li.get(i).getCode().toUpperCase();
				    String s_lg = currentLanguage.toUpperCase();
				    if (s_lc.equals(s_lg)) {
                        adapter.setSelectedPosition(i);
                    }
                }

				Logger2.logInfo("HARMAN-UI", "当前alexa语言：" + currentLanguage);
				adapter.notifyDataSetChanged();

                // Copied even when no row matched, so pressing done without a tap sends the
                // device's own value back.
                selectedLanguage = currentLanguage;
            }

            @Override
            public void onFailure(final Exception unused) {

                WAApplication.instance.showLoadingDialog(getActivity(), false, null);

            }
        });
    }

    /**
     * Name and key arrays are paired by index. The length comes from the name array, so the key
     * array must be at least as long.
     */
    private List<LanguageItem> buildLanguageList() {
        List<LanguageItem> list = new ArrayList<>();

        String[] nameList = getResources().getStringArray(R.array.harman_alexa_language_name_list);
        String[] keyList = getResources().getStringArray(R.array.harman_alexa_language_key_list);

        for (int i=0;i<nameList.length;i++) {
            LanguageItem item = new LanguageItem();
            item.setCode(keyList[i]);
            item.setName(nameList[i]);
            list.add(item);
        }
        return list;
    }

    public AlexaLanguageFragment() {
    }

    /**
     * Extra step used only after ja-JP was set. On success it continues to the login-success step;
     * on failure it only closes the dialog, and the page stays.
     */
    private void finishJapaneseSetup() {
        AlexaApi.getEndpoint(device, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(final Object result) {
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                goToDeviceAdd(device);
            }

            @Override
            public void onFailure(final Exception e) {
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }
        });
    }

    /**
     * Runs on every onCreateView and builds a fresh adapter, so the highlight is lost until the
     * next loadCurrentLanguage restores it.
     */
    public void findViews() {
        setTitleText(rootView, getString(R.string.harman_alexa_language_title));

        doneButton = rootView.findViewById(R.id.vbtn);
        languageList = rootView.findViewById(R.id.list_lan);

        adapter = new LanguageAdapter(buildLanguageList(), getActivity());
        languageList.setAdapter(adapter);
    }

    public boolean isLinkMode() {
        return linkMode;
    }

    public void bindClickListeners() {
        doneButton.setOnClickListener(clickListener);

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records and highlights the code; nothing is sent until done is
                // pressed.
                List<LanguageItem> items = adapter.getItems();
                LanguageItem item = items.get(position);
                selectedLanguage = item.getCode();
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * In link mode the previous button is hidden and the button reads next; otherwise prev shows
     * and the button reads done.
     */
    public void updateButtonText() {
        if (isLinkMode()) {
            setPrevVisible(rootView, false);
            doneButton.setText(getString(R.string.harman_btn_next));
        }
        else {
            setPrevVisible(rootView, true);
            doneButton.setText(getString(R.string.harman_btn_done));
        }
    }

    /**
     * Does nothing without an activity, a device or a chosen code.
     */
    private void onDoneClicked(View v) {

        if (getActivity() == null) {
            return;
        }

        if (this.device == null) {
            return;
        }

        String lang = selectedLanguage;
        if (TextUtils.isEmpty(lang)) {
            return;
        }

        // The progress dialog opened here is closed in both callbacks, or deferred to
        // finishJapaneseSetup.
        WAApplication.instance.showDialogWithCancel(getActivity(), true, "", true);

        AlexaApi.setLanguage(device, lang, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(final Object unused) {
                // This reads the field when the response arrives, not the local lang. A tap during
                // the request can therefore change the branch, and the match is case-sensitive.
                if (selectedLanguage.equals("ja-JP")) {
                    finishJapaneseSetup();
                }
                else {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    goToDeviceAdd(device);
                }
            }

            @Override
            public void onFailure(final Exception error) {
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }
        });
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public void setLinkMode(boolean linkMode) {
        this.linkMode = linkMode;
    }

    /**
     * Shows the login success step, or goes back when the back stack holds two entries.
     */
    private void goToDeviceAdd(DeviceItem deviceItem) {
        // The cast assumes the host is LinkDeviceAddActivity, and otherwise throws
        // ClassCastException.
        if (getActivity() == null) {
            return;
        }
        AmazonLoginSuccessFragment fragment = new AmazonLoginSuccessFragment();
        fragment.setDeviceInfo(deviceItem);
        fragment.setAppInstalled(isLinkMode());
        if (isLinkMode()) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
        }
        else {
            // With exactly two back-stack entries, outside link mode, the stack is popped instead
            // of pushing the login-success fragment.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 2) {
                onPrevClick();
            }
            else {
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
            }
        }
    }

    /**
     * In link mode, back closes the whole activity; otherwise it pops one back-stack entry.
     */
    @Override
    public void onPrevClick() {
        super.onPrevClick();
        if (this.isLinkMode()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLinkMode must be called before onCreate. Outside link mode a non-null selectedDevice
        // overrides any device passed to setDevice.
        if (!isLinkMode()) {
            DeviceItem activeDevice = WAApplication.instance.selectedDevice;
            if (activeDevice != null) {
                this.device = activeDevice;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, but views are looked up and listeners
        // bound again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_chooselanguage, null);
        }

        findViews();
        bindClickListeners();
        updateButtonText();

        initLayout(rootView);
        if (isLinkMode()) {
            setPrevVisible(rootView, false);
        } else {
            setPrevVisible(rootView, true);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this page refetches and overwrites any selection
        // made by a tap.
        loadCurrentLanguage();
    }
}
