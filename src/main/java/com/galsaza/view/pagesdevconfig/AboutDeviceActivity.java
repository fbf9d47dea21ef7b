/*
 * Shows a grouped list of the selected device's network and system details and routes taps on its
 * rows to actions. onCreate must call initViews before setListeners, because the listeners are
 * attached to the adapter that initViews creates. initViews fills labelMap and starts two fetches:
 * the Alexa language, kept in languageName, and the device status, which replaces the global
 * selectedDevice.status and then rebuilds infoItems through showDeviceInfo. Each row carries a
 * numeric status code that picks both its label from labelMap and its handler in the item click
 * listener, with -1 marking a section header. Changing the hidden SSID or the Alexa language sends
 * a command, then either reloads the device or patches the shown list.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import config.AppConfig;

import com.velraria.adapter.DeviceInfoAdapter;
import com.app.data.AlexaLanguageApi;
import com.app.data.DeviceInfoFetcher;
import com.h.callback.VersionNormalizer;
import com.data.db.WifiPasswordStore;
import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.data.model.DeviceSetting;
import com.h.e.support.InputBits;
import com.h.e.support.SupportMask;
import com.h.http.TextResponseHandler;
import com.h.ui.dialog.AlexaLanguageDialog;
import com.h.ui.dialog.IndexSelectListener;
import com.h.ui.dialog.LinkOkDialog;
import com.h.ui.dialog.LoadingDialog;
import com.galsaza.Harman.R;
import com.galsaza.app.ActivityTracker;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.DeviceCommands;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.VolumeUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutDeviceActivity extends Activity {
    Button backButton = null;
    TextView titleText = null;
    ListView infoList = null;
    DeviceInfoAdapter adapter = null;
    LoadingDialog loadingDialog;
    private DeviceProperty deviceInfo;
    private List<DeviceSetting> infoItems;
    private Resources resources;


    public AboutDeviceActivity() {
        super();
        new Handler();
    }

    /**
     * Set only when a status fetch succeeds and cleared when one fails; the item click listener
     * ignores taps while it is false.
     */
    private boolean deviceInfoLoaded = false;

    /**
     * Runs only when Alexa and its language option are enabled and the selected device reports an
     * Alexa version. The reply goes into languageName, with three known codes mapped to display
     * strings and "unknown command" blanked. The Alexa row copies languageName at the moment
     * showDeviceInfo builds it, so a reply that arrives after that shows only on the next rebuild.
     */
    private void loadAlexaLanguage() {
    	if (AppConfig.alexaEnabled && AppConfig.alexaLanguageEnabled && !StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.alexaVersion)) {
    	AlexaLanguageApi.fetchLanguage(WAApplication.instance.selectedDevice, new TextResponseHandler() {
			@Override
			public void onSuccessText(String response) {
				super.onSuccessText(response);
				if (response!=null) {
					languageName=response;
					if (languageName.equals("en-US")) {
						languageName=getResources().getString(R.string.alexa_language_1);
					}else if (languageName.equals("en-GB")) {
						languageName=getResources().getString(R.string.alexa_language_2);
					}else if (languageName.equals("de-DE")) {
						languageName=getResources().getString(R.string.alexa_language_3);
					}else if (languageName.equals("unknown command")) {
						languageName="";
					}
				}
			}
			@Override
			public void onFailureError(Throwable e) {
				super.onFailureError(e);
			}
		});
    }
    }

    /**
     * A slave is queried through its router: the router's entry is looked up by item.router and
     * the slave itself is passed as the peer. The loading dialog opened here is closed by
     * loadDeviceInfo on both success and error.
     */
    private void reloadDevice() {
        WAApplication app = WAApplication.instance;
        DeviceItem item = app.selectedDevice;
        app.showLoadingDialog(this, true, this.getString(R.string.pleasewait));
        if (item.role.equals("slave")) {
            DeviceItem routerItem = UpnpDeviceManager.getInstance().getDevice(item.router);
            loadDeviceInfo(routerItem, item);
        } else {
            loadDeviceInfo(item, null);
        }
    }

    /**
     * The header takes the theme color and the content area white; both views come from the layout
     * set in onCreate, so this must run after setContentView.
     */
    private void applyTheme() {
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        View headerLayout = findViewById(R.id.vheader);
        headerLayout.setBackgroundColor(getResources().getColor(R.color.bg_theme));
        contentLayout.setBackgroundColor(resources.getColor(R.color.white));
    }

    @Override
    protected void onCreate(Bundle modeBundle) {
        super.onCreate(modeBundle);
        setContentView(R.layout.act_about_device);
        this.initViews();
        this.setListeners();
        this.setupStatusBar();
        ActivityTracker.getInstance().register(this);
    }

    /**
     * An empty language does nothing, not even a dialog. On success only the Alexa row's detail is
     * patched and the adapter refreshed, with no new status fetch; on failure only the dialog
     * closes.
     */
    private void setAlexaLanguage(final String language) {
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(language)) {
            WAApplication.instance.showLoadingDialog(AboutDeviceActivity.this, true, this.getString(R.string.Please_wait));
            AlexaLanguageApi.setLanguage(item, language, new TextResponseHandler() {
                @Override
                public void onSuccessText(String response) {
                    super.onSuccessText(response);
                    if (language == "en-US") {
                        alexaRow().detail = resources.getString(R.string.alexa_language_1);
                    } else if (language == "en-GB") {
                        alexaRow().detail = resources.getString(R.string.alexa_language_2);
                    } else if (language == "de-DE") {
                        alexaRow().detail = resources.getString(R.string.alexa_language_3);
                    } else {
                        alexaRow().detail = "";
                    }
                    adapter.setItems(infoItems);
                    adapter.notifyDataSetChanged();
                    WAApplication.instance.showLoadingDialog(AboutDeviceActivity.this, false, null);
                }

                @Override
                public void onFailureError(Throwable error) {
                    super.onFailureError(error);
                    WAApplication.instance.showLoadingDialog(AboutDeviceActivity.this, false, null);
                }
            });
        }
    }

    void setDeviceLanguage(String language) {
    }

    /**
     * Finds the row with status 16 and expects infoItems to be built already. With no such row it
     * returns a fresh DeviceSetting that is not in infoItems, so writes to it change nothing
     * shown.
     */
    private DeviceSetting alexaRow() {
        for (DeviceSetting s : infoItems) {
            if (s.status == 16) {
                return s;
            }
        }
        return new DeviceSetting();
    }

    /**
     * Set the first time showDeviceInfo resets the hidden flag and never cleared while this
     * activity lives.
     */
    private boolean hideSsidResetSent = false;

    void editInfoValue(String name, String pwd) {

    }



    void handleInfoItem(DeviceSetting item) {

    }

    void onDeviceChanged(DeviceItem item) {

    }

    /**
     * Opens the device-add screen with the boolean extra zipcode set to true; reached from a row
     * with status 17.
     */
    private void openZipCodeSetup() {
        Intent intent = new Intent(this, LinkDeviceAddActivity.class);
        intent.putExtra("zipcode", true);
        this.startActivity(intent);
    }

    /**
     * Keys are the row status codes used in showDeviceInfo and the click listener, for example 13
     * for signal strength and 11 for factory restore. Key 16 is added only under the same Alexa
     * checks that gate that row, so otherwise labelMap.get(16) returns null. Must run after
     * resources is assigned.
     */
    private void fillLabels(Map<Byte, String> labels) {
        String name = resources.getString(R.string.devproperty_DeviceName);
        String firmware = resources.getString(R.string.devproperty_FirmwareVersion);
        String hardware = resources.getString(R.string.devproperty_HardwareVersion);
        String ethernet = resources.getString(R.string.devproperty_EthernetIP);
        String language = resources.getString(R.string.devproperty_Language);
        String lan = resources.getString(R.string.devproperty_LANIP);
        String password = resources.getString(R.string.devproperty_DevicePassword);
        String restore = resources.getString(R.string.devproperty_RestoreFactorySettings);
        String router = resources.getString(R.string.devproperty_Router);
        String ssid = resources.getString(R.string.devproperty_SSID);
        String hidden = resources.getString(R.string.devproperty_hidden_ssid);
        String uuid = resources.getString(R.string.devproperty_UUID);
        String getAlexaLanguage = resources.getString(R.string.item_AlexaLanguage);
        String getZipCode = resources.getString(R.string.item_ZipCode);
        String versionDate = resources.getString(R.string.devproperty_BuildDate);
        String mac = resources.getString(R.string.devproperty_MAC);

        String rssi = resources.getString(R.string.devproperty_WIFIStrength);

        labels.put((byte) 0, name);
        labels.put((byte) 13, rssi);
        labels.put((byte) 3, firmware);
        labels.put((byte) 2, hardware);
        labels.put((byte) 6, ethernet);
        labels.put((byte) 9, language);
        labels.put((byte) 5, lan);
        labels.put((byte) 10, password);
        labels.put((byte) 11, restore);
        labels.put((byte) 8, router);
        labels.put((byte) 1, ssid);
        labels.put((byte) 14, hidden);
        labels.put((byte) 4, uuid);
        labels.put((byte) 7, versionDate);
        labels.put((byte) 12, mac);
        
        if (AppConfig.alexaEnabled && AppConfig.alexaLanguageEnabled && !StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.alexaVersion)) {
        labels.put((byte) 16, getAlexaLanguage);
		}

    }

    /**
     * Filled once by fillLabels from initViews and read by showDeviceInfo for each row's label.
     */
    HashMap<Byte, String> labelMap = new HashMap<Byte, String>();

    /**
     * resources is assigned first because fillLabels and the row building read it, and the adapter
     * is created here so that setListeners can attach to it next. loadAlexaLanguage and
     * reloadDevice only start requests; rows appear when the status reply arrives.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();
        new LinkOkDialog(AboutDeviceActivity.this);
        this.backButton = (Button) this.findViewById(R.id.vback);
        this.titleText = (TextView) this.findViewById(R.id.vtitle);
        this.infoList = (ListView) this.findViewById(R.id.vlist);
        loadAlexaLanguage();
        this.loadSavedState();
        this.titleText.setText(this.getString(R.string.dev_information).toUpperCase());
        this.adapter = new DeviceInfoAdapter(getApplicationContext());
        this.infoList.setAdapter(adapter);
        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.setCancelable(false);
        fillLabels(labelMap);
        reloadDevice();
    }



    public void setupStatusBar() {
        new WifiPasswordStore(this);
        VolumeUtils.useMediaVolume(this);
        this.applyTheme();
    }

    /**
     * Returns null for a null item. When the languages mask fails isValidFlag, the raw language
     * string is returned. Otherwise extension bits 1, 2, 3, 5, 6, 7 and 8 are tested in that
     * order, and the first one set picks the localized name. If none is set, the raw string is
     * returned. A mask of 0 passes isValidFlag and so goes through the bit tests.
     */
    private String getLanguageLabel(DeviceItem item) {
        if (item == null)
            return null;
        DeviceProperty dp = item.status;
        String language = dp.language;
        boolean validFlag = isValidFlag(dp.languages);
        if (!validFlag) {
            return language;
        }
        SupportMask supportMask = new SupportMask(item.status.languages);
        if (InputBits.isExtFlagSet(supportMask, 1)) {
            language = resources.getString(R.string.lan_ch);
        } else if (InputBits.isExtFlagSet(supportMask, 2)) {
            language = resources.getString(R.string.lan_en);
        } else if (InputBits.isExtFlagSet(supportMask, 3)) {
            language = resources.getString(R.string.German);
        }else if (InputBits.isExtFlagSet(supportMask, 5)) {
            language = resources.getString(R.string.Spanish);
        }else if (InputBits.isExtFlagSet(supportMask, 6)) {
            language = resources.getString(R.string.French);
        }else if (InputBits.isExtFlagSet(supportMask, 7)) {
            language = resources.getString(R.string.Portuguese);
        }else if (InputBits.isExtFlagSet(supportMask, 8)) {
            language = resources.getString(R.string.Italian);
        }
        return language;
    }

    /**
     * Filled asynchronously by loadAlexaLanguage and copied into the Alexa row when the list is
     * built.
     */
    private String languageName="";
    private String zipCode="";
    
    /**
     * onStatus replaces the global selectedDevice.status with the fetched properties on the UI thread
     * before any rows are built. That holds even when the router was queried for a slave.
     */
    private void loadDeviceInfo(DeviceItem item, DeviceItem peerDevice) {

        DeviceInfoFetcher.fetchStatusWithPeer(item, peerDevice, new DeviceInfoFetcher.StatusCallback() {
            @Override
            public void onStatus(String ipAddress, final DeviceProperty properties) {
                // The field writes and the adapter update in showDeviceInfo both run inside this
                // posted Runnable, on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceInfoLoaded = true;
                        deviceInfo = properties;
                        DeviceItem item = WAApplication.instance.selectedDevice;
                        // showDeviceInfo reads psk, ssid, hideSsid, languages and alexaVersion
                        // from this shared object rather than from properties.
                        item.status = properties;
                        WAApplication.instance.showLoadingDialog(AboutDeviceActivity.this, false, null);
                        if (AppConfig.passwordLocked) {
                            showDeviceInfo(properties);
                        } else {
                            showDeviceInfo(properties);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                // A failed fetch leaves any earlier rows in place but blocks taps through
                // deviceInfoLoaded.
                deviceInfoLoaded = false;
                WAApplication.instance.showLoadingDialog(AboutDeviceActivity.this, false, null);
            }

        });
    }

    /**
     * Maps a dBm string to a percentage in bands. -50 and above give 100. From -80 to -51 the
     * result is 24 plus 2.6 per dB above -80, so -60 gives 24 + 20*26/10 = 76. From -90 to -81 it
     * is 2.6 per dB above -90, so -85 gives 13. Below -90 gives 0. A non-numeric string throws
     * NumberFormatException, which the try in showDeviceInfo catches.
     */
    private int rssiToPercent(String rssi) {
        int r = Integer.parseInt(rssi);
        if (r >= -50) {
            return 100;
        }
        if (r >= -80) {
            r = r + 80;
            return 24 + (r * 26 / 10);
        }
        if (r >= -90) {
            r = r + 90;
            return r * 26 / 10;
        }
        return 0;
    }

    private void showLanguageDialog() {
        // Does nothing unless the device reports an Alexa version. Dialog indices 0, 1 and 2 send
        // en-US, en-GB and de-DE, and any other index is ignored.
        if (!StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.alexaVersion)) {
        AlexaLanguageDialog dialog = new AlexaLanguageDialog(this, new IndexSelectListener() {
            @Override
            public void onIndexSelected(int index) {
                switch (index) {
                case 0:
                    setAlexaLanguage("en-US");
                    break;
                case 1:
                    setAlexaLanguage("en-GB");
                    break;
                case 2:
                    setAlexaLanguage("de-DE");
                    break;
                }
            }
        });
        dialog.show();
        }
    }

    /**
     * Rebuilds infoItems from scratch in display order: Wi-Fi header, router, signal, LAN IP, MAC,
     * hotspot header, SSID, hidden SSID, Wi-Fi password, other-information header, name, firmware,
     * build date, UUID, language, Alexa language and factory restore. Most rows need their
     * property to be non-null, and several are left out for a slave. Every added row has selected
     * true. Any exception stops the build before adapter.setItems, so the adapter keeps its
     * previous rows.
     */
    private void showDeviceInfo(DeviceProperty hardwareInfo) {
        if (hardwareInfo == null)
            return;
        try {
            String wifiStatusName = resources.getString(R.string.deviceInfo_WiFiStatus);
            String hotspotName = resources.getString(R.string.deviceInfo_HotspotStatus);
            String otherInfoName = resources.getString(R.string.deviceInfo_OtherInformation);
            this.infoItems = new ArrayList<DeviceSetting>();

            DeviceItem selectedDevice = WAApplication.instance.selectedDevice;

            // Wi-Fi Status
            DeviceSetting setting = new DeviceSetting();
            setting.status = -1;

            setting.label = wifiStatusName;
            setting.selected = true;
            this.infoItems.add(setting);

            if (hardwareInfo.essid != null) {
                setting = new DeviceSetting();
                setting.status = 8;
                setting.detail = hardwareInfo.essid;
                // For a slave, the router's SSID name replaces essid whenever UpnpDeviceManager
                // knows the router.
                if (selectedDevice != null && selectedDevice.role.equals("slave")) {
                	String ruid = selectedDevice.router;
                    DeviceItem routerDevice = UpnpDeviceManager.getInstance().getDevice(ruid);
                    if (routerDevice != null) {
                        setting.detail = routerDevice.ssidName;
                    }
                }
                setting.label = labelMap.get((byte) 8);
                setting.selected = true;
                this.infoItems.add(setting);
            }

            if (hardwareInfo.rssi != null && !StringUtils.isEmpty(hardwareInfo.rssi)) {
                setting = new DeviceSetting();
                setting.status = 13;
                String rssi = labelMap.get((byte) 13);
                setting.label = rssi;
                setting.selected = true;
                setting.detail = rssiToPercent(hardwareInfo.rssi) + "%";

                this.infoItems.add(setting);
            }

            // The IP comes from the selected device entry, not from the fetched properties.
            if (selectedDevice.ip != null) {
                setting = new DeviceSetting();
                setting.status = 5;
                setting.detail = selectedDevice.ip;
                setting.label = labelMap.get((byte) 5);
                setting.selected = true;
                this.infoItems.add(setting);
            }
            
            if (hardwareInfo.mac!=null && hardwareInfo.mac.length() > 0) {
                setting = new DeviceSetting();
                setting.status = 12;
                setting.detail = hardwareInfo.mac;
                setting.label = labelMap.get((byte) 12);
                setting.selected = true;
                this.infoItems.add(setting);
            }

            // Hotspot Status
            setting = new DeviceSetting();
            setting.status = -1;
            setting.label = hotspotName;
            setting.selected = true;
            this.infoItems.add(setting);

            // SSID
            if (hardwareInfo.ssid != null) {
                setting = new DeviceSetting();
                setting.selected = true;
                if (selectedDevice.role.endsWith("slave")) {
                    setting.count = 0;
                } else {
                    if (AppConfig.ssidEditable) {
                        setting.count = 1;
                    } else {
                        setting.count = 0;
                    }
                }
                setting.status = 1;
                setting.detail = hardwareInfo.ssid;
                setting.label = labelMap.get((byte) 1);
                this.infoItems.add(setting);
            }

            // HideSsid
            if (hardwareInfo.hideSsid != null) {
                setting = new DeviceSetting();
                setting.selected = true;
                // A slave gets no hidden-SSID row, because the add happens only in the other
                // branch.
                if (selectedDevice.role.endsWith("slave")) {
                    setting.count = 0;
                } else {
                    DeviceItem device = WAApplication.instance.selectedDevice;
                    if (device != null) {
                        // When the status reports no connection, the row shows "0" and the flag is
                        // also reset on the device.
                        if (device.status.isConnected()) {
                            setting.detail = hardwareInfo.hideSsid;
                        } else {
                            setting.detail = "0";
                            // setHideSsid reloads the device on both success and failure, so this
                            // path rebuilds the list again once the command returns. It is sent
                            // only once per screen.
                            if (!hideSsidResetSent) {
                                hideSsidResetSent = true;
                                this.setHideSsid("0");
                            }
                        }
                    }
                    setting.count = 0;
                    setting.status = 14;
                    setting.label = labelMap.get((byte) 14);
                    this.infoItems.add(setting);
                }
            }
            // WIFI_PASSWORD
            if (!selectedDevice.role.equals("slave") && hardwareInfo.secureMode != null) {
                String secureMode = hardwareInfo.secureMode.trim();
                setting = new DeviceSetting();
                setting.extra = secureMode;
                if (secureMode.equals("0")) {
                } else {
                }
                setting.label = labelMap.get((byte) 10);
                setting.detail = WAApplication.instance.selectedDevice.status.psk;
                setting.count = 1;
                setting.status = 10;
                setting.displayName = WAApplication.instance.selectedDevice.status.ssid;
                setting.ipAddress = WAApplication.instance.selectedDevice.status.hideSsid;
                setting.selected = true;
                this.infoItems.add(setting);
            }
            // Other Information
            setting = new DeviceSetting();
            setting.status = -1;
            setting.label = otherInfoName;
            setting.selected = true;
            this.infoItems.add(setting);

            // device Name
            if (selectedDevice.name.trim().length() == 0) {
                setting = new DeviceSetting();
                setting.status = 0;
                setting.detail = hardwareInfo.ssid;
                setting.label = labelMap.get((byte) 0);
                setting.selected = true;
                this.infoItems.add(setting);
            } else {
                setting = new DeviceSetting();
                setting.status = 0;
                setting.detail = selectedDevice.name;
                setting.label = labelMap.get((byte) 0);
                setting.selected = true;
                this.infoItems.add(setting);
            }

            if (hardwareInfo.firmware != null) {
                String normalizedFirmware = VersionNormalizer.normalizeVersion(hardwareInfo.firmware);
                String mcuVersion = hardwareInfo.mcuVersion;
                setting = new DeviceSetting();
                // count is 2 when the device state is 1 or the status reports a version update,
                // otherwise 0. The MCU version is appended after a dot only when present, so
                // normalized firmware A with mcuVersion B shows as A.B.
                if (selectedDevice.deviceState.getState() == 1 || selectedDevice.status.isVersionUpdate()) {
                    setting.count = 2;
                }else{
                    setting.count = 0;
                }
                setting.status = 3;
                setting.detail = normalizedFirmware + (StringUtils.isEmpty(mcuVersion) ? "" : "." + mcuVersion);
                setting.label = labelMap.get((byte) 3);
                setting.selected = true;
                this.infoItems.add(setting);

            }
            if(hardwareInfo.release != null){
            	 setting = new DeviceSetting();
                 setting.status = 7;
                 setting.detail = hardwareInfo.release;
                 setting.label = labelMap.get((byte) 7);
                 setting.selected = true;
                 this.infoItems.add(setting);
            }

            if (hardwareInfo.uuid != null) {
                setting = new DeviceSetting();
                setting.status = 4;
                setting.detail = hardwareInfo.uuid;
                setting.label = labelMap.get((byte) 4);
                setting.selected = true;
                this.infoItems.add(setting);
            }

            if (!selectedDevice.role.equals("slave") && hardwareInfo.language != null) {
                setting = new DeviceSetting();
                setting.status = 9;
                // A mask that passes isValidFlag shows the localized name from getLanguageLabel;
                // any other mask shows the raw code uppercased. languageLocked drops count to 0
                // only for a valid mask, and languageHidden keeps the row out of the list
                // entirely.
                boolean fg = isValidFlag(selectedDevice.status.languages);
                if (fg) {
                    setting.detail = getLanguageLabel(selectedDevice);
                } else {
                    setting.detail = hardwareInfo.language.toUpperCase();
                }
                setting.label = labelMap.get((byte) 9);
                setting.count = 1;
                if (AppConfig.languageLocked) {
                    if (isValidFlag(selectedDevice.status.languages)) {
                        setting.count = 0;
                    }
                }
                if (AppConfig.languageHidden) {
                    setting.selected = false;
                } else {
                    setting.selected = true;
                }

                if (setting.selected) {
                    this.infoItems.add(setting);
                }

            }
            
          // The Alexa row needs a non-slave device, a channel list and an Alexa version, plus both
          // Alexa options; its detail is whatever languageName holds at this moment.
          if(!selectedDevice.role.equals("slave") && hardwareInfo.channelList!=null && !StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.alexaVersion)){
        	  setting = new DeviceSetting();
        	  setting.status = 16;
              setting.detail = languageName;
              setting.label = labelMap.get((byte) 16);
              setting.selected = true;
              setting.count = 1;
              if (AppConfig.alexaEnabled && AppConfig.alexaLanguageEnabled && !StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.alexaVersion)) {
				this.infoItems.add(setting);
			}
          }
          
          // the zip code item is built but not shown
          if(!selectedDevice.role.equals("slave")){
        	  setting =  new DeviceSetting();
        	  setting.status = 17;
        	  setting.detail = zipCode;
        	  setting.label = labelMap.get((byte) 17);
        	  setting.selected = true;
        	  setting.count = 1;
          }

            

            // The factory-restore row shares the password row's condition, and its detail is left
            // empty.
            if (!selectedDevice.role.equals("slave") && hardwareInfo.secureMode != null) {
                setting = new DeviceSetting();
                setting.status = 11;
                setting.detail = "";
                setting.count = 1;
                setting.label = labelMap.get((byte) 11);
                setting.selected = true;
                this.infoItems.add(setting);
            }

            adapter.setItems(this.infoItems);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the adapter and infoList that initViews creates.
     */
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.push_right_out);
            }
        });

        // Image taps pass the row's detail and extra to editInfoValue.
        adapter.setImageClickListener(new DeviceInfoAdapter.ImageClickListener() {

            @Override
            public void onImageClicked(ImageView imageView, boolean isSelected, DeviceSetting setting) {
                editInfoValue(setting.detail, setting.extra);
            }
        });

        adapter.setSwitchListener(new DeviceInfoAdapter.SwitchListener() {

            @Override
            public void onSwitchChanged(CheckBox checkBox, boolean isChecked, final DeviceSetting settingData) {
                DeviceItem device = WAApplication.instance.selectedDevice;
                String hideSsid = "";
                // Toggles from the cached flag, not from isChecked: "0" becomes "1", and any other
                // value becomes "0". When the SSID is being shown again and no Wi-Fi password is
                // cached, editInfoValue is also called with the row's values.
                if (device.status.hideSsid.equals("0")) {
                    hideSsid = "1";
                } else {
                    hideSsid = "0";
                }
                AboutDeviceActivity.this.setHideSsid(hideSsid);
                if (hideSsid.equalsIgnoreCase("0")) {
                    String wifiPwd = device.status.psk;
                    if (wifiPwd.isEmpty()) {
                        editInfoValue(settingData.detail, settingData.extra);
                    }

                }
            }
        });

        this.infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!deviceInfoLoaded) {
                    return;
                }
                DeviceSetting setting = adapter.getItems().get(position);
                // Dispatches on the row's status code; headers (-1) and display-only rows match no
                // case, so the tap does nothing.
                switch (setting.status) {
                case 1:
                    handleInfoItem(setting);
                    break;
                case 3:
                    // The device is looked up by its own uuid, and the tap stops if
                    // isBlockedDevice rejects it; as written, isBlockedDevice returns false for
                    // every input.
                    DeviceItem accessDevice = WAApplication.instance.selectedDevice;
                    DeviceItem routerDevice = UpnpDeviceManager.getInstance().getDevice(accessDevice.uuid);
                    if (isBlockedDevice(routerDevice)) {
                        return;
                    }
                    onDeviceChanged(accessDevice);
                    break;
                case 9:
                    setDeviceLanguage(setting.detail.toString());
                    break;
                // The password editor opens only while passwordLocked is off.
                case 10:
                    if (!AppConfig.passwordLocked) {
                        editInfoValue(setting.detail, setting.extra);
                    }
                    break;
                case 11:
                    restoreFactorySettings();
                    break;
                case 16:
                	showLanguageDialog();
                	break;
                case 17:
                	openZipCodeSetup();
                	break;
                }
            }
        });

    }

    /**
     * Both outcomes call reloadDevice, which reopens the loading dialog and rebuilds the list from
     * a new fetch; only success first writes the new flag into the cached status.
     */
    void setHideSsid(String hideSsid) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        DeviceCommands.setHideSsid(device, hideSsid, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                device.status.hideSsid = hideSsid;
                reloadDevice();
            }

            @Override
            public void onFailure(Exception e) {
                reloadDevice();
            }
        });
    }

    // accepts no flag or exactly one flag bit among the lowest 15
    private boolean isValidFlag(int languages) {
        // Worked cases: 0 and 8 (1 << 3) return true; 6 has two bits set and 32768 (1 << 15) lies
        // past the loop, so both return false.
        if (languages == 0)
            return true;
        for (int i = 0; i < 15; i++) {
            int n = 1 << i;
            if (languages == n) {
                return true;
            }
        }
        return false;
    }

    void restoreFactorySettings() {

    }

    public boolean isBlockedDevice(DeviceItem item) {
        return false;
    }

    private void loadSavedState() {

    }
}
