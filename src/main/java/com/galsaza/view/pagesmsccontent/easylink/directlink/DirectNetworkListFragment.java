/*
 * Lets the user pick the router network the device should join. When the view is built, findViews
 * calls refreshNetworks, which asks DeviceInfoFetcher for the device status and then its
 * access-point scan. The scan is merged with the device's current network, filtered, sorted and
 * loaded into a new WifiListAdapter, and restoreSelection then re-selects the network the device
 * reports. The choice lives in the static LinkDeviceAddActivity.linkInfo, which list clicks, the
 * icons, the password row and connectToDevice all read. refreshHandler ends a pull-to-refresh, and
 * setListMode switches between the expanded list and the collapsed single row.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.data.DeviceInfoFetcher;
import com.data.model.ApScanItem;
import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.data.db.WifiPasswordStore;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteCodec;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiConnectivity;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.customview.RefreshLayout;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.core.directlink.adapter.WifiListAdapter;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *   Fragment for choosing the router network the device should join
 */
public class DirectNetworkListFragment extends EasyLinkStepFragment
{
    private View rootView = null;

    /**
     * Runs on the main looper and ignores the message's what value: any message ends a refresh by
     * clearing refreshing and stopping the swipe spinner. refreshNetworks sends message 0 after a
     * list arrives and after each final failure, as long as the fragment still has an activity.
     */
    Handler refreshHandler = new Handler(Looper.getMainLooper())
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            refreshing = false;
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Swipe container around the network list; setListMode sets it VISIBLE or GONE, so the list
     * shows only in list mode.
     */
    public RefreshLayout refreshLayout;

    private View separatorLine;
    private RelativeLayout pwdLayout;
    private RelativeLayout showerLayout;
    private TextView ssidText;
    private EditText routerPwdEdit;

    private ListView networkList;
    /**
     * Password store keyed by the scan's hex SSID; connectToDevice saves into it and
     * restoreSelection reads it back into the password field.
     */
    private WifiPasswordStore configurator;
    private ToggleButton pwdToggle;
    private Button   connectButton;

    private ImageView lockIcon;
    private ImageView strengthIcon;
    private ImageView openIcon;

    private WifiListAdapter networkAdapter;

    private Activity activity;
    /**
     * Device being configured, read from WAApplication in findViews; here only its ssidName is
     * used, for the failure toast.
     */
    DeviceItem currentDevice = null;

    /**
     * True while the list is expanded; tapping the SSID text flips it, while choosing a row and
     * onStop force it false.
     */
    private boolean listMode;
    private String enteredPwd;
    /**
     * Set by a swipe refresh and cleared by refreshHandler; while it is true, refreshNetworks does
     * not show the blocking loading dialog.
     */
    private boolean refreshing = false;
    /**
     * SSID the device reports as joined, hex-encoded in refreshNetworks so it compares directly
     * with the hex SSIDs of the scan list.
     */
    private String currentSsid;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing; initData calls it during onCreateView.
     */
    public void loadData()
    {
    }

    /**
     * Shows the current linkInfo in the collapsed row: the lock is visible unless encryption is
     * "NONE", and the strength image comes from three rssi bands. For example, rssi 45 is not
     * below 30 but is below 60, so strength2 is used; 60 and above give strength3.
     */
    private void updateStatusIcons()
    {
        // lock-icon
        if (LinkDeviceAddActivity.linkInfo.encryption.equals("NONE"))
        {
            lockIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            lockIcon.setVisibility(View.VISIBLE);
        }
        lockIcon.setImageResource(R.drawable.deviceaddflow_directlink_lock);

        // strength-icon
        int rssi = LinkDeviceAddActivity.linkInfo.rssi;
        int strengthIconResource = -1;
        if (rssi < 30)
        {
            strengthIconResource = R.drawable.deviceaddflow_direct_strength1;
        }
        else if (rssi < 60)
        {
            strengthIconResource = R.drawable.deviceaddflow_direct_strength2;
        }
        else
        {
            strengthIconResource = R.drawable.deviceaddflow_direct_strength3;
        }
        if (strengthIconResource != -1)
        {
            strengthIcon.setImageResource(strengthIconResource);
            strengthIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the UI thread right after a new adapter is set. With no current SSID it falls back
     * to the first entry; otherwise it checks every item against currentSsid after trimQuotes and,
     * for each match, makes it linkInfo, checks and scrolls to it and loads any saved password.
     * The list from refreshNetworks always ends with the Others entry, so items.get(0) has an
     * element.
     */
    private void restoreSelection()
    {
        // restore last selection after the list is refreshed
        ApScanItem currentItem;
        List<ApScanItem> items;

        items = ((WifiListAdapter) networkList.getAdapter()).getItems();
        String ssidName = currentSsid;
        // When StringUtils.isEmpty reports currentSsid empty, the branch below selects the first
        // item rather than searching.
        boolean isNotEmpty = StringUtils.isEmpty(ssidName);
        if (isNotEmpty)
        {
            currentItem = items.get(0);
            LinkDeviceAddActivity.linkInfo = currentItem;             //set current linkInfo
            // ssid
            if (currentItem != null && !StringUtils.isEmpty(currentItem.ssid) && configurator != null)
            {
                ssidText.setText(ByteCodec.decodeHexString(LinkDeviceAddActivity.linkInfo.ssid));
                String pwd = configurator.loadPassword(LinkDeviceAddActivity.linkInfo.ssid, true);
                if (pwd != null && routerPwdEdit != null)
                {
                    routerPwdEdit.setText(pwd);
                }
            }
        }
        else
        {
            ApScanItem item;
            for (ApScanItem item0 : items)
            {
                item = item0;
                String itemClicked = item.ssid;
                String currentConnectedItem = ssidName;
                // find the selected one
                if (WAApplication.trimQuotes(currentConnectedItem).equals(WAApplication.trimQuotes(itemClicked)))
                {
                    LinkDeviceAddActivity.linkInfo = item;                 //set current linkInfo
                    // ssid
                    if (item != null)
                    {
                        ssidText.setText(ByteCodec.decodeHexString(item.ssid));
                    }

                    int selectedPos = items.indexOf(item);                 //pos of selected
                    // get current offset of the first visible row
                    View v = networkList.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    // re-select and list
                    networkList.setItemChecked(selectedPos, true);
                    networkList.setSelectionFromTop(selectedPos, offset);
                    networkAdapter.onPositionChanged(selectedPos);

                    // password
                    ApScanItem si = LinkDeviceAddActivity.linkInfo;
                    if (si != null && !StringUtils.isEmpty(si.ssid) && configurator != null)
                    {
                        String pwd = configurator.loadPassword(LinkDeviceAddActivity.linkInfo.ssid, true);
                        if (pwd != null && routerPwdEdit != null)
                        {
                            routerPwdEdit.setText(pwd);
                        }
                    }
                }
            }
        }
    }

    /**
     * The inflated view is cached across calls, but view lookup, listeners and a fresh network
     * fetch run again on every call.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_directlink_selectnetwork_harman, null);
        }

        activity = getActivity();
        findViews();
        bindListeners();

        initData();
        initLayout(rootView);

        return rootView;
    }

    /**
     * Besides binding views, creates the password store and reads the current device. It ends with
     * refreshNetworks(true), so the first scan, with its loading dialog, starts as soon as the
     * view is built.
     */
    public void findViews() {
        configurator = new WifiPasswordStore(getActivity());

        new WifiConnectivity(getActivity());

        String v = getString(R.string.harman_direct_selectnetwork_title);
        setTitleText(rootView, v);

         currentDevice =  WAApplication.instance.currentDevice;

        // password line
        separatorLine = rootView.findViewById(R.id.line2);
        pwdLayout = (RelativeLayout) rootView.findViewById(R.id.vpwd_layout);
        showerLayout = (RelativeLayout) rootView.findViewById(R.id.shower_layout);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.network_swipelist);
        networkList = (ListView) rootView.findViewById(R.id.vlist);

        // vchoice-item
        lockIcon = (ImageView) rootView.findViewById(R.id.list_needpwd);
        strengthIcon = (ImageView) rootView.findViewById(R.id.list_wifistrength);
        openIcon = (ImageView) rootView.findViewById(R.id.list_open);

        ssidText = (TextView) rootView.findViewById(R.id.vtxt_wifi_name);
        routerPwdEdit = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        pwdToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        connectButton = (Button) rootView.findViewById(R.id.vtxt_connect);

        // default visibility of vchoice-item
        lockIcon.setVisibility(View.INVISIBLE);
        strengthIcon.setVisibility(View.INVISIBLE);
        // 加载网络列表
        refreshNetworks(true);
    }

    /**
     * Hides the separator, the password field and the show-password toggle when encryption is
     * "NONE", so no password is asked for an open network.
     */
    private void updatePwdVisibility() {
        if (LinkDeviceAddActivity.linkInfo.encryption.equals("NONE"))
        {
            separatorLine.setVisibility(View.INVISIBLE);
            pwdLayout.setVisibility(View.INVISIBLE);
            showerLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            separatorLine.setVisibility(View.VISIBLE);
            pwdLayout.setVisibility(View.VISIBLE);
            showerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the SSID-row toggle, swipe refresh, list clicks, the connect button and the
     * show-password toggle. It must run after findViews, because it uses the views found there.
     */
    public void bindListeners() {
        ssidText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                setListMode(!listMode);
            }

        });

        // swipe-refresh
        SwipeRefreshLayout listLayout = refreshLayout;
        if (listLayout != null) {
            listLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {

                @Override
                public void onRefresh()
                {
                    // Marks the refresh before the delayed fetch, so refreshNetworks skips the
                    // blocking dialog and the spinner keeps turning until refreshHandler receives
                    // its message.
                    refreshing = true;
                    // fetch data
                    Runnable run = new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            refreshNetworks(false);
                        }

                    };
                    // The fetch starts 500 ms later; onResume clears the handler, which drops a
                    // refresh that has not started yet.
                    refreshHandler.postDelayed(run, 500);
                }
            });
        }

        networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApScanItem currentItem;
                List<ApScanItem> items;

                // modify currentItem & list
                items = ((WifiListAdapter) networkList.getAdapter()).getItems();
                currentItem = items.get(position);
                LinkDeviceAddActivity.linkInfo = currentItem;             //set current linkInfo

                // In the shown code only the Others entry built in refreshNetworks sets connected,
                // and choosing it moves to the LINK_HK_DIRECT_OTHER step. Any other row updates
                // the collapsed row and closes the list.
                if (currentItem != null && currentItem.connected) // other network
                {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_HK_DIRECT_OTHER);
                } else {
                    // ssid
                    ssidText.setText(ByteCodec.decodeHexString(LinkDeviceAddActivity.linkInfo.ssid));

                    // lock&&strength
                    updateStatusIcons();

                    // password line
                    updatePwdVisibility();
                    setListMode(false);
                }
            }
        });

        if (connectButton != null) {
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends whatever linkInfo holds from the last click or restore; if it is null,
                    // the click does nothing.
                    ApScanItem currentItem = LinkDeviceAddActivity.linkInfo;
                    if (currentItem != null) {
                        if (currentItem != null && StringUtils.isEmpty(currentItem.ssid)) {
                        }
                        connectToDevice(LinkDeviceAddActivity.linkInfo, activity);
                    }
                }
            });
        }

        if (pwdToggle != null)
        {
            // Switches the password field between masked and visible text, then moves the cursor
            // back to the end of the text after the input type changes.
            pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    hideKeyboard();

                    if (isChecked) {
                        routerPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    } else {
                        routerPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    routerPwdEdit.requestFocus();
                    routerPwdEdit.setSelection(routerPwdEdit.getText().toString().length());
                }
            });
        }
        // Starts masked; if the toggle was checked, this fires the listener above, which sets the
        // password input type again.
        pwdToggle.setChecked(false);
    }

    /**
     * Hides the soft keyboard using the password field's window token; the show-password toggle
     * calls it before it changes the input type.
     */
    protected void hideKeyboard()
    {
        InputMethodManager ipManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = ipManager.isActive();
        if (isOpen & ipManager != null)
        {
            ipManager.hideSoftInputFromWindow(routerPwdEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void initData()
    {
        loadData();
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending refresh runnable and end-of-refresh
     * message on refreshHandler, so a fetch queued by a swipe before the pause does not run on
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (refreshHandler != null && getActivity() != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.removeCallbacks(hideLoadingTask);
        }
    }

    /**
     * Hides the loading dialog so it does not stay on screen after the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        // 隐藏loading框
        WAApplication.instance.showLoadingDialog(getActivity(), false, null);

        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        // Collapses the list so the fragment comes back in single-row mode.
        setListMode(false);
        super.onStop();
    }

    @Override
    public void onPrevClick()
    {
        // Returns to the previous step by popping this fragment off the back stack.
        super.onPrevClick();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Expanded mode shows the list, the strength icon and the lock (unless encryption is "NONE")
     * and hides openIcon; collapsed mode does the reverse and sets the list GONE so it takes no
     * space. Expanding reads linkInfo.encryption, so a network must already be selected.
     */
    private void setListMode(boolean flag)
    {
        listMode = flag;
        if (listMode)
        {
            if (LinkDeviceAddActivity.linkInfo.encryption.equals("NONE"))
            {
                lockIcon.setVisibility(View.INVISIBLE);
            }
            else
            {
                lockIcon.setVisibility(View.VISIBLE);
            }

            strengthIcon.setVisibility(View.VISIBLE);
            openIcon.setVisibility(View.INVISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            lockIcon.setVisibility(View.INVISIBLE);
            strengthIcon.setVisibility(View.INVISIBLE);
            openIcon.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops with a toast naming the device's ssidName when WifiUtils.isAllureNetwork() is false.
     * For an encrypted network the password needs at least 5 characters: with 4 the length toast
     * shows and the step stays; with more it is saved under the hex SSID and handed to the
     * activity in deviceName before LINK_HK_DIRECT_NETWORKCONFIG. An entry whose encryption is ""
     * rather than "NONE", like the one refreshNetworks inserts, goes through the password path.
     */
    private void connectToDevice(ApScanItem temp, Activity activity) {
        if (!WifiUtils.isAllureNetwork())
        {
            String msg = String.format(getString(R.string.harman_direct_selectnetwork_failedtoast), currentDevice.ssidName);
            WAApplication.instance.showToast(getActivity(), true, msg);
            return;
        }
        // Puts the device in the activity's static linkDevice for the steps that follow.
        LinkDeviceAddActivity.linkDevice= WAApplication.instance.currentDevice;

        // save router password
        String ssid;
        if (!temp.encryption.equals("NONE")) {
            ssid = temp.ssid;
            Editable pwdText = routerPwdEdit.getText();
            if (pwdText != null) {
                String pwd = pwdText.toString();
                enteredPwd = pwd;
                int pwdLen = enteredPwd.length();
                if (pwdLen == 0 || pwdLen < 5) {
                    WAApplication.instance.showToast(activity, true, getString(R.string.harman_direct_selectnetwork_pwdlength));
                } else {
                    if (configurator != null) {
                        configurator.savePassword(ssid, enteredPwd);
                    }

                    ((LinkDeviceAddActivity) getActivity()).title = WAApplication.instance.currentDevice.name;
                    ((LinkDeviceAddActivity) getActivity()).deviceName = enteredPwd;
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_HK_DIRECT_NETWORKCONFIG);
                }
            }
        } else {
            ((LinkDeviceAddActivity) getActivity()).title = WAApplication.instance.currentDevice.name;
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_HK_DIRECT_NETWORKCONFIG);
        }
    }

    /**
     * initial is true only when called from findViews, and the cancellable loading dialog appears
     * only then, if no swipe refresh is running. The AP list is requested only after the status
     * arrives, because the device's joined SSID is needed to merge and select entries.
     */
    private void refreshNetworks(final boolean initial) {
        // 显示loading框
        if (!refreshing && initial) {
            WAApplication.instance.showDialogWithCancel(getActivity(), true, null, true);
        }

        // Returns at once, hiding the dialog, only when the device service is off and there is no
        // current device; otherwise the fetch goes ahead.
        if (!AppConfig.isDeviceServiceEnabled && WAApplication.instance.currentDevice == null)
        {
            // 隐藏loading框
            WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            return;
        }

        // 获取deviceStatus
        DeviceInfoFetcher.fetchStatus(WAApplication.instance.currentDevice, new DeviceInfoFetcher.StatusCallback()
        {
            @Override
            public void onStatus(String deviceId, DeviceProperty status)
            {
                // essid is stored decoded while the scan list holds hex SSIDs, so it is hex-encoded
                // again to be compared with them.
                String ssid = ByteCodec.bytesToHex(status.essid.getBytes());
                currentSsid = ssid;
                // 获取ApList
                DeviceInfoFetcher.fetchApList(WAApplication.instance.currentDevice, new DeviceInfoFetcher.ApListCallback()
                {

                    // The counter lives in this callback object, which onError hands back to
                    // fetchApList, so it survives across retries. Errors at counts 0 through 3
                    // each retry, which gives four retries, and the fifth error gives up.
                    private int retryCount = 0; //超时重试

                    @Override
                    public void onApList(String deviceId, List<ApScanItem> list)
                    {
                        retryCount = 0;             // reset

                        if (refreshHandler != null && getActivity() != null)
                        {
                            refreshHandler.sendEmptyMessage(0);
                        }
                        // A new adapter is built for each fetch and attached to the list only on
                        // the UI thread below.
                        networkAdapter = new WifiListAdapter(getActivity());

                        // insert current ap if missing at ap-list
                        boolean missingCurrent = true;
                        // Looks for the reported SSID among the scan results by exact match of the
                        // hex string.
                        for (int i = 0; i < list.size(); ++i)
                        {
                            String curSsid = list.get(i).ssid;
                            if (ssid.equals(curSsid))
                            {
                                missingCurrent = false;
                                break;
                            }
                        }

                        // If the device's network is missing from the scan, a synthetic entry is
                        // put first so it can still be selected. Its placeholder bssid is
                        // non-empty and matches none of the ignored prefixes, so the filter below
                        // keeps it, and rssi 100 places it ahead of every entry with a lower rssi.
                        if (missingCurrent && ssid != null && ssid.length() > 0)
                        {
                            ApScanItem currentNetwork = new ApScanItem();
                            currentNetwork.ssid = ssid;
                            currentNetwork.bssid = "00:00:00:00:00:01";
                            currentNetwork.rssi = 100;
                            currentNetwork.channel = 1;
                            currentNetwork.auth = "OPEN";
                            currentNetwork.encryption = "";
                            list.add(0, currentNetwork);
                        }

                        // drop aps without bssid or with an ignored bssid prefix
                        List<ApScanItem> filteredList = new ArrayList<ApScanItem>();
                        for (int i = 0; i < list.size(); ++i)
                        {
                            ApScanItem item = list.get(i);

                            boolean isIgnored = false;
                            String bssid = list.get(i).bssid;
                            // Each ignored prefix is checked both with and without the leading
                            // zero of its first octet.
                            if (StringUtils.isEmpty(bssid))
                            {
                                isIgnored = true;
                            }
                            else if (bssid.startsWith("00:22:6c"))
                            {
                                isIgnored = true;
                            }
                            else if (bssid.startsWith("00:25:92"))
                            {
                                isIgnored = true;
                            }
                            else if (bssid.startsWith("0:22:6c"))
                            {
                                isIgnored = true;
                            }
                            else if (bssid.startsWith("0:25:92"))
                            {
                                isIgnored = true;
                            }

                            if (!isIgnored)
                            {
                                filteredList.add(item);
                            }
                        }

                        // insert blank ap: Others
                        ApScanItem anotherItem = new ApScanItem();
                        // The Others entry is added after filtering, so having no bssid does not
                        // drop it. Its connected flag is what sends a click on it to the
                        // manual-entry step.
                        anotherItem.ssid = WAApplication.instance.getString(R.string.harman_direct_networkconfig_other);
                        anotherItem.connected = true;
                        anotherItem.encryption = "NONE";
                        filteredList.add(anotherItem);

                        String filterString = ssid;
                        ApScanItem[] pArr = filteredList.toArray(new ApScanItem[0]);
                        // sort list by rssi
                        for (int i = 0; i < pArr.length; i++)
                        {
                            for (int j = i; j <= pArr.length - 1; j++)
                            {
                                if (pArr[i].rssi < pArr[j].rssi)
                                {
                                    ApScanItem temp = pArr[i];
                                    pArr[i] = pArr[j];
                                    pArr[j] = temp;
                                }
                                else if (pArr[i].rssi == pArr[j].rssi)
                                {
                                    if (pArr[i].ssid.compareTo(pArr[j].ssid) < 0)
                                    {
                                        ApScanItem temp = pArr[j];
                                        pArr[j] = pArr[i];
                                        pArr[i] = temp;
                                    }
                                }
                            }
                        }

                        networkAdapter.setItems(Arrays.asList(pArr));
                        networkAdapter.onFilter(filterString);

                        ((Activity) networkList.getContext()).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                networkList.setAdapter(networkAdapter);
                                restoreSelection();
                            }
                        });

                        // 隐藏loading框
                        WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        // Waits 2 s on the thread that delivered the error before asking again.
                        if (retryCount <= 3) {
                            retryCount++;
                            // 间隔两秒
                            try
                            {
                                Thread.sleep(2000);
                            }
                            catch (Exception e)
                            {
                            }
                            DeviceInfoFetcher.fetchApList(WAApplication.instance.currentDevice, this);
                            return;
                        }
                        if (refreshHandler != null && getActivity() != null) {
                            refreshHandler.sendEmptyMessage(0);
                        }
                        // 隐藏loading框
                        WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    }
                });
            }

            // A status failure ends the refresh and hides the dialog without touching the list, so
            // the previous list stays.
            @Override
            public void onError(Throwable error)
            {
                if (refreshHandler != null && getActivity() != null) {
                    refreshHandler.sendEmptyMessage(0);
                }

                // 隐藏loading框
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }
        });
    }

    /**
     * Hides the loading dialog when run; onResume removes it from refreshHandler.
     */
    Runnable hideLoadingTask = new Runnable() {

        @Override
        public void run() {
            WAApplication.instance.showLoadingDialog(getActivity(), false, null);
        }

    };
}
