/*
 * Renders one device's dashboard card and drives it over HTTP: a model image whose variant follows
 * the light state, the name with an inline rename editor, an upgrade icon and a light toggle.
 * setDevice must come before the view is created; onCreateView binds, wires and draws, and each
 * onResume queries silence time, pushes the silent-upgrade window, queries light mode and
 * reapplies cached state. Light state is shared through the static
 * DashboardFragment.deviceCheckedStates map keyed by ssidName, and edit mode through
 * DashboardFragment.inEditMode. A rename runs from the Enter key through commitRename and
 * renameDevice to a direct or group request, whose success updates label, stored alias and slaves'
 * routerAlias.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.data.DeviceNameApi;
import com.app.data.LightControlApi;
import com.h.callback.UpdateChecker;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.Logger2;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.DeviceOptionMenuActivity;
import com.wiimu.util.AppLogger;

import java.util.List;

public class DeviceDashboardFragment extends Fragment{

    private View rootView;
    /**
     * Persists aliases; saveDeviceName writes the renamed device here under its uuid.
     */
    com.app.data.DeviceAliasDao deviceStore = new com.app.data.DeviceAliasDao();

    /**
     * Must be set through setDevice before onCreateView, because refreshView, onResume and
     * updateLightState read device.model and device.ssidName outside any null check.
     */
    private com.data.model.DeviceItem device;

    private ImageView upgradeButton;
    private RelativeLayout backgroundLayout;
    private ImageView modelImage;
    private TextView nameText;
    private ImageView renameButton;
    private RelativeLayout renameLayout;
    private ImageView renameCancelButton;
    private EditText renameEdit;

    private TextView renameHint;
    private ImageView radarImage;
    private Button lightButton;

    /**
     * Optional host callback; every call through it is guarded by a null check.
     */
    private DeviceViewListener listener;
    /**
     * Last known light state; only updateLightState assigns it, so a failed set request leaves it
     * unchanged.
     */
    private boolean lightOn;

    /**
     * Static, so it applies to every instance; silentUpgrade also requires
     * AppConfig.silenceUpgradeSupported before it sends anything.
     */
    private static boolean silentUpgradeEnabled = true;
    /**
     * Lets the host react when rename mode is toggled and after a successful light change.
     */
    public interface DeviceViewListener {
        void onRenameModeChanged(boolean inRenameMode);
        void onLightStateChanged(boolean lightOn);
    }
    public DeviceDashboardFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it, so the rename field stays on screen
        // when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before setClickListeners and refreshView, since both dereference the
        // fields it assigns.
        rootView = inflater.inflate(R.layout.fragment_dashboard_device, container, false);
        bindViews();
        setClickListeners();
        refreshView();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Skips every request when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        // Both calls are asynchronous and only log their outcome through callbacks.
        fetchSilenceTime(device);
        silentUpgrade(device);

        //初始化灯光状态
        queryLightType();
        // The cached state from an earlier visit is shown at once; when queryLightType's response
        // arrives, updateLightState overwrites it.
        if (com.galsaza.view.pagesmsccontent.DashboardFragment.deviceCheckedStates.containsKey(device.ssidName)) {
            updateLightState(com.galsaza.view.pagesmsccontent.DashboardFragment.deviceCheckedStates.get(device.ssidName));
        }

        if (device != null) {
            if (device.name != null) {
                updateUpgradeButton(device);
            }
        }

        // Records the device's version with ReleaseNoteVersions only when it has no release note
        // yet.
        if (!com.app.data.ReleaseNoteVersions.hasReleaseNote(device))
            com.app.data.ReleaseNoteVersions.recordVersion(device);
        // In edit mode the rename button shows and the radar hides; outside edit mode the reverse.
        setRenameButtonVisible(com.galsaza.view.pagesmsccontent.DashboardFragment.inEditMode);
        setRadarVisible(!com.galsaza.view.pagesmsccontent.DashboardFragment.inEditMode);
    }

    public void refreshView() {
        if (device != null) {
            if (device.name != null) {
                nameText.setText(device.name);
                updateUpgradeButton(device);
            }
        }
        // Attached here so the Enter key in the rename field reaches commitRename.
        renameEdit.setOnKeyListener(renameKeyListener);
        // Model matching is a case-insensitive substring test, with Portable checked before Astra;
        // for example model "astra one" picks the Astra image. The other branches use the
        // light-off variants until updateLightState runs.
        if (!StringUtils.isEmpty(device.model) && device.model.toUpperCase().contains("Portable".toUpperCase())) {
            modelImage.setImageResource(R.drawable.devicemanage_devicelist_model_off_portable);
        } else if (!StringUtils.isEmpty(device.model) && device.model.toUpperCase().contains("Astra".toUpperCase())) {
            modelImage.setImageResource(R.drawable.devicemanage_devicelist_model_all_astra);
        } else {
            modelImage.setImageResource(R.drawable.devicemanage_devicelist_model_off);
        }
    }

    public void bindViews() {
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.device_background);
        upgradeButton = (ImageView) rootView.findViewById(R.id.device_upgrade);
        modelImage = (ImageView) rootView.findViewById(R.id.pager_img);
        nameText = (TextView) rootView.findViewById(R.id.device_name);
        renameButton = (ImageView) rootView.findViewById(R.id.device_rename_btn);
        renameLayout = (RelativeLayout) rootView.findViewById(R.id.device_rename);
        renameCancelButton = (ImageView) rootView.findViewById(R.id.device_rename_cancel);
        renameEdit = (EditText) rootView.findViewById(R.id.device_rename_edit);
        radarImage = (ImageView) rootView.findViewById(R.id.radar_top_img_2);
        renameHint = (TextView) rootView.findViewById(R.id.device_rename_hint);
        lightButton = (Button) rootView.findViewById(R.id.change_light);
        // allow focus on renameEdit
        renameEdit.setFocusable(true);
        renameEdit.setFocusableInTouchMode(true);

        // setup controls visibility
        if (!com.galsaza.view.pagesmsccontent.DashboardFragment.inEditMode) {
            setRenameButtonVisible(false);
        }
    }

    public void setRenameButtonVisible(boolean visible) {
        if (renameButton == null)
            return;
        // Both conditions are required, so passing true outside edit mode still hides the button.
        if (visible && com.galsaza.view.pagesmsccontent.DashboardFragment.inEditMode) {
            renameButton.setVisibility(View.VISIBLE);
        } else {
            renameButton.setVisibility(View.GONE);
        }
    }
    public void setRenameVisible(boolean visible) {
        // Returns early before bindViews has assigned the views.
        if (renameLayout == null || renameHint == null)
            return;
        if (visible) {
            renameLayout.setVisibility(View.VISIBLE);
            renameHint.setVisibility(View.VISIBLE);
        } else {
            renameLayout.setVisibility(View.GONE);
            renameHint.setVisibility(View.GONE);
        }
    }
    /**
     * Acts on WAApplication.instance.currentDevice, not this fragment's device field; empty names
     * and a missing current device return before any dialog opens.
     */
    private void renameDevice(String name) {
        if (name == null || name.length() == 0)
            return;
        com.data.model.DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null)
            return;
        // The 15000 ms dialog is closed early by showLoadingDialog(false) in the request
        // callbacks; any role other than slave or master sends nothing, so the dialog waits out
        // the full 15 seconds.
        WAApplication.instance.showTimedDialog(getActivity(), 15000L, getString(R.string.global_pleasewait));
        if (device.role.equals("slave")) {
            // In group mode a slave is renamed through its master, looked up by device.router, and
            // only when DeviceStore also holds the slave's uuid; otherwise nothing is sent.
            if (!WAApplication.instance.groupMode) {
                pushDeviceName(device, name);
            } else {
                if (com.galsaza.service.DeviceStore.getInstance().getDevice(device.uuid) != null) {
                    com.data.model.DeviceItem masterDevice = com.galsaza.service.UpnpDeviceManager.getInstance().getDevice(device.router);
                    if (masterDevice != null)
                        renameGroupDevice(masterDevice, device, name);
                }
            }
        } else if (device.role.equals("master")) {
            pushDeviceName(device, name);
        }
    }

    public void setClickListeners() {
        // Opens the option menu activity with extra goto=upgrade_firmware and a slide transition.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeviceOptionMenuActivity.class);
                intent.putExtra("goto", "upgrade_firmware");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);
            }
        });
        lightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Astra models ignore the toggle entirely, so no request is sent for them.
                if (device != null) {
                    if (!StringUtils.isEmpty(device.model) && device.model.toUpperCase().contains("Astra".toUpperCase())) {
                        return;
                    }
                }
                // The opposite state is requested. Only on success does changeLightState store
                // it.
                changeLightState(!lightOn);
            }
        });
        // Tapping the background leaves rename mode through setRenameMode, which hides the
        // keyboard and notifies the listener but does not restore the name views itself.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setRenameMode(false);
            }
        });
        // Swaps the label for the edit field prefilled with the current name, caret at the end;
        // for "Kitchen" the selection is 7.
        renameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String displayText = "";
                if (nameText.getText() != null) {
                    displayText = nameText.getText().toString();
                }
                setRenameButtonVisible(false);
                setNameVisible(false);
                setRenameVisible(true);
                renameEdit.setText(displayText);
                renameEdit.setSelection(displayText.length());
                showKeyboard(renameEdit, getActivity());
            }
        });
        // Clears the field but stays in rename mode, keeping focus on the empty field.
        renameCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                renameEdit.setText("");
                renameEdit.requestFocus();
                renameEdit.setSelection(0);
            }
        });
    }

    /**
     * The trimmed response "0" means off and "1" means on; empty text, "unknown command", "Failed"
     * or any other value leaves the state unchanged.
     */
    private void queryLightType() {
        LightControlApi.getLightMode(device, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    String msg = ((HttpResponse) data).text;
                    AppLogger.log("Harman", "----Get light type successfully---:" + msg + "," + device.name);
                    if (!StringUtils.isEmpty(msg)) {
                        msg = msg.trim();
                        if (msg.equals("unknown command") || msg.equals("Failed")) return;
                        switch (msg) {
                            case "0":
                                updateLightState(false);
                                break;
                            case "1":
                                updateLightState(true);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                // A failed query treats the light as on, and that value is also written to the
                // shared map.
                updateLightState(true);
                AppLogger.log("Harman", "----Get light type Failed----");
                AppLogger.log("Harman", "----device: " + (DeviceDashboardFragment.this.device == null ? "" : DeviceDashboardFragment.this.device.name) + " ----light: " + (DeviceDashboardFragment.this.lightOn ? "open" : "close"));
            }
        });
    }

    /**
     * Stores the state, picks the on image variant only when the fragment is attached and open is
     * true, and otherwise the off variant; Astra uses the same image either way.
     */
    private void updateLightState(boolean open) {
        this.lightOn = open;
        if (modelImage != null) {
            if (getActivity() != null && isAdded() && open) {
                if (!StringUtils.isEmpty(device.model) && device.model.toUpperCase().contains("Portable".toUpperCase())) {
                    modelImage.setImageResource(R.drawable.devicemanage_devicelist_model_portable);
                } else if (!StringUtils.isEmpty(device.model) && device.model.toUpperCase().contains("Astra".toUpperCase())) {
                    modelImage.setImageResource(R.drawable.devicemanage_devicelist_model_all_astra);
                } else {
                    modelImage.setImageResource(R.drawable.devicemanage_devicelist_model);
                }
            } else {
                if (!StringUtils.isEmpty(device.model) && device.model.toUpperCase().contains("Portable".toUpperCase())) {
                    modelImage.setImageResource(R.drawable.devicemanage_devicelist_model_off_portable);
                } else if (!StringUtils.isEmpty(device.model) && device.model.toUpperCase().contains("Astra".toUpperCase())) {
                    modelImage.setImageResource(R.drawable.devicemanage_devicelist_model_all_astra);
                } else {
                    modelImage.setImageResource(R.drawable.devicemanage_devicelist_model_off);
                }
            }
        }

        // Either branch ends with ssidName mapped to the new lightOn, so other cards read the
        // current value.
        if (!com.galsaza.view.pagesmsccontent.DashboardFragment.deviceCheckedStates.containsKey(device.ssidName)) {
            com.galsaza.view.pagesmsccontent.DashboardFragment.deviceCheckedStates.put(device.ssidName, this.lightOn);
        } else {
            com.galsaza.view.pagesmsccontent.DashboardFragment.deviceCheckedStates.remove(device.ssidName);
            com.galsaza.view.pagesmsccontent.DashboardFragment.deviceCheckedStates.put(device.ssidName, this.lightOn);
        }
    }

    /**
     * Restores the name view before checking anything, so the editor closes even when the rename
     * is refused. An unchanged name returns silently. Typing "kitchen" for a device named
     * "Kitchen" passes the equals check but matches, ignoring case, any listed device named
     * "Kitchen", which shows the duplicate toast.
     */
    private void commitRename() {
        String newName = "";
        Editable nameFieldText = renameEdit.getText();
        if (nameFieldText != null) {
            newName = nameFieldText.toString();
        }
        setRenameVisible(false);
        setRenameButtonVisible(true);
        setNameVisible(true);
        if (newName.equals(device.name))
            return;
        if (isNameTaken(newName)) {
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.dev_alias_exist));
        } else
            renameDevice(newName);
    }

    /**
     * Acts only on Enter key-down: it hides the keyboard, commits and returns true to consume the
     * event; every other key returns false so the field handles it.
     */
    private View.OnKeyListener renameKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int i, KeyEvent event) {
            if (i == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                commitRename();
                return true;
            }
            return false;
        }
    };

    /**
     * Only stores the reference; nothing is redrawn until refreshView or onResume runs.
     */
    public void setDevice(com.data.model.DeviceItem deviceItem) {
        this.device = deviceItem;
    }


    /**
     * Returns true when any device from UpnpDeviceManager or DeviceStore has the same name
     * ignoring case; null input gives false. Entries with empty names are skipped, and an
     * exception for a single entry, such as a null name, skips only that entry. DeviceStore's
     * devices are copied to an array before the loop.
     */
    public boolean isNameTaken(String name) {
        if (name == null)
            return false;
        List<com.data.model.DeviceItem> devices = com.galsaza.service.UpnpDeviceManager.getInstance().getAllDevices();
        com.data.model.DeviceItem[] groups = com.galsaza.service.DeviceStore.getInstance().getDevices().toArray(new com.data.model.DeviceItem[0]);
        for (int i = 0; i < devices.size(); i++) {
            try {
                com.data.model.DeviceItem deviceItem = devices.get(i);
                if (deviceItem != null) {
                    if (deviceItem.name.length() > 0) {
                        if (name.equalsIgnoreCase(deviceItem.name))
                            return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < groups.length; i++) {
            try {
                com.data.model.DeviceItem deviceItem = groups[i];
                if (deviceItem != null) {
                    if (deviceItem.name.length() > 0) {
                        if (name.equalsIgnoreCase(deviceItem.name))
                            return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void setRadarVisible(boolean visible) {
        if (radarImage == null)
            return;
        // The radar is shown only when requested and not in edit mode.
        if (visible && !com.galsaza.view.pagesmsccontent.DashboardFragment.inEditMode) {
            radarImage.setVisibility(View.VISIBLE);
        } else {
            radarImage.setVisibility(View.GONE);
        }
    }

    public boolean isLightOn() {
        return lightOn;
    }

    /**
     * 根据 release version 决定 在设备点位图上 显示 升级图标的显示
     */
    private void updateUpgradeButton(com.data.model.DeviceItem deviceItem) {
        // Returns early before bindViews. The icon shows only when AppConfig.upgradeIconEnabled is
        // set and ReleaseNoteVersions reports an available upgrade.
        if (upgradeButton == null)
            return;
        AppLogger.log("Harman", "ifShowUpgradeBtn deviceItem:" + deviceItem.ssidName);
        if (config.AppConfig.upgradeIconEnabled && com.app.data.ReleaseNoteVersions.isUpgradeAvailable(deviceItem)) {
            AppLogger.log("Harman", "imgUpgrade show:true");
            upgradeButton.setVisibility(View.VISIBLE);
        } else {
            AppLogger.log("Harman", "imgUpgrade show:false");
            upgradeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends 1 for on and 0 for off; only a successful response stores the state and notifies the
     * listener, while a failure just logs.
     */
    public void changeLightState(boolean state) {
        LightControlApi.setLightMode(device, state ? 1 : 0, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                updateLightState(state);
                if (listener != null) {
                    listener.onLightStateChanged(lightOn);
                }
                AppLogger.log("Harman", "----Set light type successfully---: " + (device == null ? "" : device.name));
            }

            @Override
            public void onFailure(Exception error) {
                AppLogger.log("Harman", "----Set light type Failed---: " + (device == null ? "" : device.name));
            }
        });
    }

    private void fetchSilenceTime(com.data.model.DeviceItem deviceItem) {
        // Skips the query when there is no device or no IP address; the result is only logged.
        if (deviceItem == null || deviceItem.ip == null) {
            return;
        }
        UpdateChecker.querySilenceUpdateTime(deviceItem, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                AppLogger.log("Harman", "------Get Silence Time onSuccess");
            }
            @Override
            public void onFailure(Exception error) {
                AppLogger.log("Harman", "------Get Silence Time onFailure");
            }
        });
    }

    public void setNameVisible(boolean visible) {
        if (nameText == null)
            return;
        if (visible) {
            nameText.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.GONE);
        }
    }

    /**
     * On success the dialog closes, the label shows the new name and the name is saved; on failure
     * only the dialog closes, so the label keeps the old name.
     */
    private void pushDeviceName(com.data.model.DeviceItem device, String name) {
        DeviceNameApi.setDeviceName(device, name, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                nameText.setText(name);
                saveDeviceName(name, device);
            }
            @Override
            public void onFailure(Exception error) {
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }
        });
    }

    /**
     * Sends only when both flags are set, using the same value as window start and end; hour 2 and
     * minute 0 concatenate without padding to "2:0". It runs on every onResume.
     */
    private void silentUpgrade(com.data.model.DeviceItem deviceItem) {
        if (config.AppConfig.silenceUpgradeSupported && silentUpgradeEnabled) {
            int hour = 2;
            int minute = 0;
            String silentTime = "" + hour + ":" + minute;
            UpdateChecker.setSilenceUpdateTime(deviceItem,
                    silentTime,
                    silentTime,
                    new HttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            Logger2.logInfo("Harman", "------Slience Upgrade Successfully!------");
                        }

                        @Override
                        public void onFailure(Exception error) {
                            Logger2.logInfo("Harman", "------Slience Upgrade Failed------");
                        }
                    });
        }
    }

    /**
     * The router argument is the master device, and the request goes through it for the slave;
     * each callback calls super before closing the dialog.
     */
    private void renameGroupDevice(com.data.model.DeviceItem router, com.data.model.DeviceItem device, String name) {
        DeviceNameApi.groupWithNameAndCallback(router, device, name, new com.h.http.TextResponseHandler() {
            @Override
            public void onSuccessText(String content) {
                super.onSuccessText(content);
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                nameText.setText(name);
                saveDeviceName(name, device);
            }
            @Override
            public void onFailureError(Throwable error) {
                super.onFailureError(error);
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }
        });
    }

    /**
     * Ignores an empty name or a null device. It updates the item's name and stored alias, then
     * sets routerAlias on each slave of currentDevice, which is not necessarily the device passed
     * in.
     */
    private void saveDeviceName(String name, com.data.model.DeviceItem device) {
        if (name.equals("") || (device == null))
            return;
        device.name = name;
        deviceStore.updateAlias(device.uuid, device);

        List<com.data.model.DeviceItem> slaves = com.galsaza.service.DeviceStore.getInstance().getSlavesOf(WAApplication.instance.currentDevice.uuid);
        for (int i = 0; i < slaves.size(); i++) {
            slaves.get(i).routerAlias = name;
        }
    }

    /**
     * Hides the keyboard and leaves the view switching to the listener; the enable flag is only
     * forwarded.
     */
    public void setRenameMode(boolean enable) {
        if (renameEdit != null) {
            hideKeyboard(renameEdit, getActivity());
        }
        if (listener != null) {
            listener.onRenameModeChanged(enable);
        }
    }

    public void setListener(DeviceViewListener listener) {
        this.listener = listener;
    }

    // 开启键盘
    public void showKeyboard(View v, Context context) {
        // The keyboard is requested only when the view actually takes focus.
        if (v.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // 关闭键盘
    public void hideKeyboard(EditText editText, Context context) {
        // Uses the field's window token to identify which window's keyboard to close.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
