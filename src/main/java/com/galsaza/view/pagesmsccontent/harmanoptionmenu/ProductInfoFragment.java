/*
 * Shows the product information list for the selected speaker and routes taps on its rows to other
 * option menu screens. loadDevice picks the device, asks for its Alexa language and fetches its
 * status; the status callback stores the result, optionally fetches the Alexa request-sound (ASR)
 * status, and then buildInfoList rebuilds the rows on the UI thread and the adapter is notified.
 * Row types are small integers shared by the labels map, buildInfoList and the click switch, so a
 * new row needs all three kept in step. infoLoaded gates row taps until a status arrives, and the
 * wait dialog is hidden by the callbacks once a fetch ends.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.velraria.adapter.ProductInfoAdapter;
import com.app.data.AlexaLanguageApi;
import com.app.data.DeviceInfoFetcher;
import com.app.data.ReleaseNoteVersions;
import com.h.alexa.AlexaApi;
import com.h.callback.VersionNormalizer;
import com.h.http.TextResponseHandler;
import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.data.model.InfoItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.Logger2;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.autoupgrade.AutoUpgradeTimeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

public class ProductInfoFragment extends EasyLinkStepFragment {
    private View rootView;
    private ListView listView;
    private ProductInfoAdapter adapter;
    private List<InfoItem> infoItems;

    private DeviceItem device;
    private DeviceProperty deviceInfo;

    /**
     * Set true once a status response arrives and false on a fetch error; row taps are ignored
     * while it is false.
     */
    private boolean infoLoaded;
    /**
     * True only after the ASR status reports hands_free equal to 1; it decides whether
     * buildInfoList adds the request-sounds row.
     */
    private boolean handsFreeEnabled;
    /**
     * Last have_prompt value from the ASR status, used as the sounds switch's starting state; it
     * keeps its old value when a response omits the field.
     */
    private int havePrompt;

    /**
     * Row labels keyed by the same byte values used as InfoItem types; fillLabels refills it on
     * every initViews, overwriting the same keys.
     */
    private HashMap<Byte, String> labels;

    /**
     * Assigned at the start of onCreateView, before initViews, because fillLabels and the language
     * mapping read strings from it.
     */
    private Resources resources;

    /**
     * Display text of the device's Alexa language, copied into the language row when the list is
     * next built; empty until the language request answers.
     */
    private String alexaLanguageInfo = "";

    public ProductInfoFragment() {
        // Required empty public constructor
        this.listView = null;
        this.infoLoaded = false;
        this.labels = new HashMap<>();
        this.resources = null;
        this.alexaLanguageInfo = "";
        this.rootView = null;
    }

    /**
     * selectedDevice wins over currentDevice. With neither, no wait dialog is shown and nothing
     * is fetched.
     */
    private void loadDevice() {
        if (WAApplication.instance.selectedDevice != null) {
            device = WAApplication.instance.selectedDevice;
        } else if (WAApplication.instance.currentDevice != null) {
            device = WAApplication.instance.currentDevice;
        } else {
            return;
        }
        // The language request runs alongside the status fetch below; its text reaches the
        // language row only if it arrives before buildInfoList runs, or on a later rebuild.
        loadAlexaLanguage(device);
        // The wait dialog has a 30,000 ms limit; the fetch callbacks hide it sooner through
        // showLoadingDialog with false.
        WAApplication.instance.showTimedDialog(getActivity(), 30 * 1000, getString(R.string.global_pleasewait));
        // A slave's status is requested from the device found under its router field, with the
        // slave itself passed as the peer.
        if (device.role.equals("slave")) {
            // 通过配对端获取副设备的信息
            fetchDeviceInfo(UpnpDeviceManager.getInstance().getDevice(device.router), device);
        } else {
            fetchDeviceInfo(device, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so later calls reuse it and only redo
        // the lookups and bindings.
        if (rootView == null)  {
            rootView = inflater.inflate(R.layout.frag_product_info, null);
        }

        resources = WAApplication.instance.getResources();

        // initViews also calls loadDevice and creates the adapter, so it must run before
        // bindListeners, which attaches listeners to that adapter and list.
        initViews();
        bindListeners();
        onSetup();
        initLayout(rootView);
        setTitleText(rootView, getString(R.string.harman_productinfo_title));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume while visible repeats loadDevice, so status and language are fetched again
        // and the rows are rebuilt.
        if (getActivity() != null && isVisible()) {
            loadDevice();
        }
    }

    /**
     * Queries the device's ASR status; a null result or an empty body is handed to onFailure so
     * the list is still built, only without the sounds row.
     */
    private void fetchAlexaSound() {
        AlexaApi.fetchAsrStatus(device, new NoOpCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger2.logInfo("Info_Sound", "getDeviceAlexaSound onSuccess");
                if (result == null) {
                    onFailure(null);
                    return;
                }

                HttpResponse response = (HttpResponse) result;
                if (response == null) {
                    return;
                }

                String jsonStr = response.text;
                if (StringUtils.isEmpty(jsonStr)) {
                    onFailure(null);
                    return;
                }

                // parseHandsFree reads the flags and, in its finally block, also hides the dialog
                // and rebuilds the list.
                parseHandsFree(jsonStr);
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.logInfo("Info_Sound", "getDeviceAlexaSound onFailure");
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                // This path rebuilds the list with the sounds row turned off.
                handsFreeEnabled = false;

                // buildInfoList replaces the adapter's items, so it is posted to the UI thread
                // together with the notify call.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buildInfoList(deviceInfo);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        if (getActivity() != null) {
            ((DeviceOptionMenuActivity)getActivity()).closeActivity();
        }
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
    }
    public void onSetup() {
    }
    
    public void bindListeners() {
        adapter.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The sounds switch sends 1 when checked and 0 when cleared.
                setAlexaSound(isChecked ? 1 : 0);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Rows stay inert until the first status response has arrived.
                if (!infoLoaded) {
                    return;
                }

                // position indexes the adapter's current items, which buildInfoList replaces as a
                // whole list on each rebuild.
                final InfoItem item = adapter.getItems().get(position);

                // Cases match the row types set in buildInfoList; types 0, 1, 8, 10 and 11 fall to
                // default and do nothing on tap.
                switch (item.type) {
                    case 2:
                        if (device != null) {
                            // The firmware row opens the firmware screen only when upgrades are
                            // enabled in AppConfig and ReleaseNoteVersions reports one for this
                            // device.
                            if (AppConfig.firmwareUpgradeEnabled && ReleaseNoteVersions.isUpgradeAvailable(device)) {
                                ((DeviceOptionMenuActivity) getActivity()).showOption(DeviceOptionMenuActivity.MenuOption.OPTION_PRODUCT_FIRMWARE, true);
                            }
                        }
                        break;

                    case 3:
                        if (device != null) {
                            // The device is handed to the new fragment before it is pushed onto
                            // the option menu.
                            AutoUpgradeTimeFragment autoUpgradeTimeFragment = new AutoUpgradeTimeFragment();
                            autoUpgradeTimeFragment.setDevice(device);
                            ((DeviceOptionMenuActivity) getActivity()).showFragment(autoUpgradeTimeFragment, true);
                        }

                        break;

                    case 4:
                        ((DeviceOptionMenuActivity) getActivity()).showOption(DeviceOptionMenuActivity.MenuOption.OPTION_PRODUCT_CHOOSE_ALEXALANGUAGE, true);
                        break;
                    case 5:
                        ((DeviceOptionMenuActivity) getActivity()).showOption(DeviceOptionMenuActivity.MenuOption.OPTION_PRODUCT_SERVICE, true);
                        break;
                    case 6:
                        ((DeviceOptionMenuActivity) getActivity()).showOption(DeviceOptionMenuActivity.MenuOption.OPTION_PRODUCT_POLICY, true);
                        break;
                    case 7:
                        ((DeviceOptionMenuActivity) getActivity()).showOption(DeviceOptionMenuActivity.MenuOption.OPTION_PRODUCT_LICENSE, true);
                        break;
                    case 9:
                        // Type 9 carries the Wi-Fi label yet opens AlexaConfigureFragment, marked
                        // as not being the first step.
                        AlexaConfigureFragment aFragment = new AlexaConfigureFragment();
                        aFragment.setFirstStep(false);
                        aFragment.setUseDrawable(true);
                        ((DeviceOptionMenuActivity) getActivity()).showFragment(aFragment, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    public void initViews() {
        // fillLabels reads resources, which onCreateView assigns before calling this method.
        fillLabels(labels);

        // loadDevice must run before the adapter is created so setCallback below receives the
        // chosen device; with no device available it receives null.
        loadDevice();

        listView = rootView.findViewById(R.id.vlist);

        adapter = new ProductInfoAdapter(getActivity());
        adapter.setCallback(device);

        listView.setAdapter(adapter);
    }

    private void fillLabels(Map<Byte, String> labels) {
        // This title is temporary; onCreateView sets the final title after initViews returns.
        setTitleText(rootView, "加载信息列表");
        String title_firm = resources.getString(R.string.harman_productinfo_firm);
        String title_timezone = resources.getString(R.string.harman_productinfo_timezone);
        String title_language = resources.getString(R.string.harman_productinfo_language);
        String title_sounds = resources.getString(R.string.harman_productinfo_Request_Sounds);
        String title_service = resources.getString(R.string.harman_productinfo_service);
        String title_policy = resources.getString(R.string.harman_productinfo_policy);
        String title_license = resources.getString(R.string.harman_productinfo_license);
        String title_version = resources.getString(R.string.harman_productinfo_ver);
        String title_ip = resources.getString(R.string.harman_productinfo_ip);
        String title_wifi = resources.getString(R.string.harman_configure_wifi);
        String title_mac = resources.getString(R.string.harman_productinfo_mac);

        // Key 0 belongs to the device header row, which carries no label text.
        labels.put((byte) 0, "");
        labels.put((byte) 1, title_version);
        labels.put((byte) 2, title_firm);
        labels.put((byte) 3, title_timezone);
        labels.put((byte) 4, title_language);
        labels.put((byte) 5, title_service);
        labels.put((byte) 6, title_policy);
        labels.put((byte) 7, title_license);
        labels.put((byte) 8, title_ip);
        labels.put((byte) 9, title_wifi);
        labels.put((byte) 10, title_sounds);
        labels.put((byte) 11, title_mac);
    }

    /**
     * peer is null for a master or standalone device; for a slave, d is its router device and peer
     * is the slave itself.
     */
    private void fetchDeviceInfo(DeviceItem d, DeviceItem peer) {
        DeviceInfoFetcher.fetchStatusWithPeer(d, peer, new DeviceInfoFetcher.StatusCallback() {
            @Override
            public void onStatus(final String response, final DeviceProperty status) {
                // With sounds enabled, parseHandsFree builds the list after the ASR status fetch.
                // Otherwise the list is built here on the UI thread. Both paths store the status
                // in the loaded device, which buildInfoList reads.
                if (AppConfig.alexaSoundEnabled) {
                    infoLoaded = true;
                    deviceInfo = status;

                    device.status = status;

                    fetchAlexaSound();
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            infoLoaded = true;
                            deviceInfo = status;

                            device.status = status;

                            WAApplication.instance.showLoadingDialog(getActivity(), false, null);

                            buildInfoList(status);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On error the rows are left as they were and row taps are disabled.
                infoLoaded = false;

                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }
        });
    }

    /**
     * Rebuilds every row from scratch into a new list and hands it to the adapter; callers notify
     * the adapter afterwards. A null status keeps the current rows. Any exception inside, such as
     * a firmware string with fewer than three dot-separated parts, abandons the rebuild before
     * setItems, so the adapter keeps its old items.
     */
    private void buildInfoList(DeviceProperty status) {
        if (status == null) {
            return;
        }

        try {
            infoItems = new ArrayList<>();
            // The local copy shadows the field; later rows read device.status, which
            // fetchDeviceInfo set to the same status object before any rebuild.
            DeviceItem device = this.device;

            InfoItem dev = new InfoItem();

            dev.type = 0;
            // A device with an empty name falls back to its SSID name in the header row.
            if (StringUtils.isEmpty(device.name)) {
                dev.deviceName = device.ssidName;
            } else {
                dev.deviceName = device.name;
            }

            if (!StringUtils.isEmpty(status.mac)) {
                dev.mac = status.mac;
            }

            if (!StringUtils.isEmpty(status.project)) {
                dev.project = status.project;
            }

            dev.label = labels.get((byte) 0);

            infoItems.add(dev);

            if (status.firmware != null) {
                // Example: a normalized firmware of LinkPlay.4.2.8020 becomes 4.2.8020, splits
                // into 4, 2 and 8020, and with mcuVersion 12 the row reads 3.6.3628(8020.12); an
                // empty mcuVersion drops the dot and suffix.
                String fw = VersionNormalizer.normalizeVersion(status.firmware);
                fw = fw.toLowerCase().replace("linkplay.", "");
                String[] ver = fw.split("\\.");

                String normalVersion = ("3.6.3628");
                String mcuVersion = status.mcuVersion;
                InfoItem firmware = new InfoItem();
                firmware.type = 2;
                firmware.value = normalVersion + "("+ver[2] +(StringUtils.isEmpty(mcuVersion) ? "" : "."+mcuVersion) + ")";
                firmware.label = labels.get((byte) 2);
                firmware.visible = true;
                infoItems.add(firmware);
            }

            // The silent-upgrade time row opens AutoUpgradeTimeFragment.
            if (AppConfig.silentUpgradeEnabled) {
                InfoItem upgradeTime = new InfoItem();
                upgradeTime.type = 3;
                upgradeTime.value = "";
                upgradeTime.label = labels.get((byte) 3);
                upgradeTime.clickable = true;
                infoItems.add(upgradeTime);
            }



            // Slave devices get neither the Alexa language row nor the sounds row.
            if (!device.role.equals("slave")) {
                // The language row also needs a wifiChannel in the status and a non-empty
                // alexaVersion.
                if (status.wifiChannel != null && (!StringUtils.isEmpty(device.status.alexaVersion))) {
                    InfoItem language = new InfoItem();
                    language.type = 4;
                    language.value = this.alexaLanguageInfo;
                    language.label = labels.get((byte) 4);
                    language.clickable = true;
                    language.visible = true;
                    infoItems.add(language);
                }
                // Also needs an ASR status that reported hands_free 1. promptValue sets the initial
                // state of the switch.
                if (AppConfig.alexaSoundEnabled
                        && handsFreeEnabled
                        && (!StringUtils.isEmpty(device.status.alexaVersion))) {
                    InfoItem sound = new InfoItem();
                    sound.type = 10;
                    sound.label = labels.get((byte) 10);
                    sound.promptValue = havePrompt;
                    sound.hint = resources.getString(R.string.harman_productinfo_Request_Sounds_hint);
                    sound.showHint = true;
                    sound.showDivider = true;
                    infoItems.add(sound);
                }

            }

            // The remaining rows are added for every device in this fixed order: Wi-Fi, service,
            // policy, license, app version, MAC and IP.
            InfoItem wifi = new InfoItem();
            wifi.type = 9;
            wifi.value = "";
            wifi.label = labels.get((byte) 9);
            wifi.clickable = true;
            infoItems.add(wifi);

            InfoItem service = new InfoItem();
            service.type = 5;
            service.value = "";
            service.label = labels.get((byte) 5);
            service.clickable = true;
            infoItems.add(service);

            InfoItem policy = new InfoItem();
            policy.type = 6;
            policy.value = "";
            policy.label = labels.get((byte) 6);
            policy.clickable = true;
            infoItems.add(policy);


            InfoItem license = new InfoItem();
            license.type = 7;
            license.value = "";
            license.label = labels.get((byte) 7);
            license.clickable = true;
            infoItems.add(license);

            InfoItem version = new InfoItem();
            String correctVersionName = WAApplication.instance.getVersionName();
            // Example: a version name of 2.5.13 is shown as 2.5 unless keepFullVersion is set; a
            // name with no dot makes substring throw and the rebuild is abandoned.
            if (!AppConfig.keepFullVersion) {
                correctVersionName = correctVersionName.substring(0, correctVersionName.lastIndexOf("."));
            }
            version.type = 1;
            version.value = correctVersionName;
            version.label = labels.get((byte) 1);
            version.visible = true;
            version.clickable = false;
            infoItems.add(version);

            InfoItem mac = new InfoItem();
            mac.type = 11;
            // The MAC row reads device.status rather than the status argument; fetchDeviceInfo
            // sets both to the same object.
            mac.value = device.status.mac;
            mac.label = labels.get((byte) 11);
            mac.visible = true;
            infoItems.add(mac);

            InfoItem ip = new InfoItem();
            ip.type = 8;
            ip.value = device.ip;
            ip.label = labels.get((byte) 8);
            ip.visible = true;
            infoItems.add(ip);

            adapter.setItems(infoItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAlexaLanguage(DeviceItem device) {
        // Requests the Alexa locale only for a device with an IP and a non-empty alexaVersion in
        // its last stored status, so a device with no stored status yet skips the request.
        if (device != null && device.status != null && device.ip != null) {
            if (!StringUtils.isEmpty(device.status.alexaVersion)) {
                AlexaLanguageApi.fetchLanguage(device, new TextResponseHandler() {

                    @Override
                    public void onSuccessText(String response) {
                        super.onSuccessText(response);
                        if (response != null) {
                            alexaLanguageInfo = response;
                            // Known locale codes map to localized display names, for example en-GB
                            // to the UK English string; unknown command becomes empty, and any
                            // other code is shown as received.
                            if (alexaLanguageInfo.equals("en-US")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_en_us);
                            } else if (alexaLanguageInfo.equals("en-GB")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_en_uk);
                            } else if (alexaLanguageInfo.equals("de-DE")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_de);
                            } else if (alexaLanguageInfo.equals("en-IN")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_en_in);
                            } else if (alexaLanguageInfo.equals("ja-JP")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_jp);
                            } else if (alexaLanguageInfo.equals("en-CA")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_en_ca);
                            } else if (alexaLanguageInfo.equals("en-IR")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_en_ir);
                            } else if (alexaLanguageInfo.equals("en-AU")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_en_au);
                            } else if (alexaLanguageInfo.equals("fr-FR")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_fr);
                            } else if (alexaLanguageInfo.equals("it-IT")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_it);
                            } else if (alexaLanguageInfo.equals("es-MX")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_es_mx);
                            } else if (alexaLanguageInfo.equals("es-ES")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_es_es);
                            } else if (alexaLanguageInfo.equals("fr-CA")) {
                                alexaLanguageInfo = resources.getString(R.string.harman_alexa_language_info_fr_ca);
                            } else if (alexaLanguageInfo.equals("unknown command")) {
                                alexaLanguageInfo = "";
                            }
                            Logger2.logInfo("HARMAN-UI", "当前alexa语言："+alexaLanguageInfo);
                            // The adapter may not exist yet when this answers for the loadDevice
                            // call made from initViews, which runs before the adapter is created.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailureError(Throwable arg0) {
                        super.onFailureError(arg0);
                    }
                });
            }
        }
    }

    /**
     * Sends the switch value to the device behind a 30,000 ms wait dialog that either result
     * hides; nothing here rebuilds the list or updates havePrompt afterwards.
     */
    private void setAlexaSound(int val) {
        WAApplication.instance.showTimedDialog(getActivity(), 30 * 1000, null);

        Logger2.logInfo("Info_Sound", "val: " + val);

        AlexaApi.setPrompt(device, val, new NoOpCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger2.logInfo("Info_Sound", "setDeviceAlexaSound onSuccess ");
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.logInfo("Info_Sound", "setDeviceAlexaSound onFailure ");
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }
        });
    }

    /**
     * Example: {"hands_free":1,"have_prompt":1} enables the sounds row with its switch on, while
     * {"hands_free":0}, a missing hands_free or malformed JSON disables the row. In every case the
     * finally block hides the dialog and rebuilds from deviceInfo.
     */
    private void parseHandsFree(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            int hands_free = -1;
            boolean hasHandsFree = jsonObject.has("hands_free");
            if (hasHandsFree) {
                hands_free = jsonObject.getInt("hands_free");
            }
            if (hasHandsFree && hands_free == 1) {
                handsFreeEnabled = true;
                if (jsonObject.has("have_prompt")) {
                    havePrompt = jsonObject.getInt("have_prompt");
                }

                Logger2.logInfo("Info_Sound", "getDeviceAlexaSound alexaRequestSoundData: " + havePrompt);
            } else {
                handsFreeEnabled = false;
            }
        } catch (JSONException e) {
            handsFreeEnabled = false;
            e.printStackTrace();
        } finally {
            WAApplication.instance.showLoadingDialog(getActivity(), false, null);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildInfoList(deviceInfo);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
