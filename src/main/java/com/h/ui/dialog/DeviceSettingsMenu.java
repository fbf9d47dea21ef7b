/*
 * Builds a list of device settings entries from a string array, shows them in a popup anchored to
 * the bottom of the screen, and routes a tapped entry to the screen it opens. buildItems turns
 * each title into a PlayState whose position in the array sets its state, icon and flags, and it
 * may append a Bluetooth entry when the current device reports a capability bit. The public
 * setters change the locked flag of entries by their position. showMenu gives the list to
 * SettingsPopupWindow, which keeps only locked entries, shows them between a device-name header
 * and a back footer, and reports each tap as an index into that filtered list. Adapter callbacks
 * inside the popup raise a please-wait loading dialog, and a delayed post hides it 15 seconds
 * later.
 */
package com.h.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velraria.adapter.TimerOptionAdapter;
import com.velraria.adapter.task.TaskThread;
import com.galsaza.skin.ThemeConstants;
import com.galsaza.skin.ThemeResources;
import com.galsaza.skin.ViewThemer;
import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.data.model.PlayState;
import com.h.e.support.InputBits;
import com.h.e.support.SupportMask;
import com.views.view.seekbar.rbalarm.AlarmRangeBar;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.BassTrebleActivity;
import com.galsaza.view.pagesdevcenter.ChangeColorActivity;
import com.galsaza.view.pagesdevcenter.ShutdownDeviceActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DeviceSettingsMenu {
    /**
     * Static, so every instance shares the context passed to the most recent constructor call, and
     * all intents below start from it.
     */
    private static Context context;
    private String[] menuTitles;// 菜单项文本
    /**
     * Holds one entry per title, in array order, with the optional Bluetooth entry last; the
     * setters find entries by these positions.
     */
    private List<PlayState> items = new ArrayList<PlayState>();
    public SettingsPopupWindow popup = null;
    private Handler handler = new Handler();
    private Resources resources;

    /**
     * The DeviceItem argument is not read; the popup header takes its name from the application's
     * current device. resources must be assigned before buildItems, which reads it for the
     * Bluetooth entry title.
     */
    public DeviceSettingsMenu(Context ctx, DeviceItem dd) {
        resources = WAApplication.instance.getResources();
        context = ctx;
        buildItems();
        popup = new SettingsPopupWindow(context);
        resources = WAApplication.instance.getResources();
    }

    /**
     * Builds a support mask from the current device's capability and cap1 fields and tests input
     * bit 17. It reads currentDevice.status directly, so a current device must exist when the menu
     * is built.
     */
    private boolean hasBluetoothSpeakers() {
        DeviceProperty status = WAApplication.instance.currentDevice.status;
        SupportMask ss = new SupportMask(status.capability, status.cap1);
        if (InputBits.isInputSupported(ss, 17)) {
            return true;
        }
        return false;
    }

    /**
     * Each entry's state is chosen by comparing its array position with the PlayState constants,
     * so the string array resource has to list titles in that order. A position that matches no
     * constant becomes STATE_UNKNOWN, with icon 0 and both flags false. For example, the title at
     * the position equal to STATE_ENDED gets the bass and treble icon, locked true and active
     * false.
     */
    private void buildItems() {
        menuTitles = context.getResources().getStringArray(
                R.array.devicemanage_devicehome_setting);
        // If the resource gives no array, the list stays empty and no Bluetooth entry is added.
        if (menuTitles == null)
            return;
        PlayState item = null;
        for (int i = 0; i < menuTitles.length; i++) {
            item = new PlayState();
            item.name = menuTitles[i];
            if (i == PlayState.STATE_IDLE) {
                item.locked = true;
                item.active = true;
                item.state = PlayState.STATE_IDLE;
                item.index = R.drawable.devicemanage_devicehome_001_an;
            } else if (i == PlayState.STATE_READY) {
                item.locked = true;
                item.active = true;
                item.state = PlayState.STATE_READY;
                item.index = R.drawable.devicemanage_devicehome_002_an;
            } else if (i == PlayState.STATE_PLAYING) {
                // When the app config disables playback, this entry is neither locked nor active,
                // so filterAndShow leaves it out of the popup.
                if (AppConfig.playbackDisabled) {
                    item.locked = false;
                    item.active = false;
                } else {
                    item.locked = true;
                    item.active = true;
                }
                item.state = PlayState.STATE_PLAYING;
                item.index = R.drawable.devicemanage_devicehome_004_an;
            } else if (i == PlayState.STATE_STOPPED) {
                item.locked = false;
                item.active = true;
                item.state = PlayState.STATE_STOPPED;
                item.index = R.drawable.devicemanage_devicehome_003_an;
            } else if (i == PlayState.STATE_ERROR) {
                item.locked = false;
                item.active = true;
                item.state = PlayState.STATE_ERROR;
                item.index = R.drawable.devicemanage_devicehome_006;
            } else if (i == PlayState.STATE_PAUSED) {
                // No icon resource is assigned on this branch.
                item.locked = false;
                item.active = true;
                item.state = PlayState.STATE_PAUSED;
            } else if (i == PlayState.STATE_BUFFERING) {
                item.locked = true;
                item.active = true;
                item.state = PlayState.STATE_BUFFERING;
                item.index = R.drawable.devicemanage_devicehome_005_an;
            } else if (i == PlayState.STATE_SEEKING) {
                item.locked = false;
                item.active = true;
                item.index = R.drawable.devicemanage_devicehome_008_an_new;
                item.state = PlayState.STATE_SEEKING;
            } else if (i == PlayState.STATE_ENDED) {
                item.locked = true;
                item.active = false;
                item.index = R.drawable.devicemanage_devicehome_bass_treble;
                item.state = PlayState.STATE_ENDED;
            } else if (i == PlayState.STATE_ABORTED) {
                item.locked = true;
                item.active = true;
                item.index = R.drawable.devicemanage_devicehome_wifi_strength;
                item.state = PlayState.STATE_ABORTED;
            } else {
                item.locked = false;
                item.active = false;
                item.state = PlayState.STATE_UNKNOWN;
                item.index = 0;
            }

            items.add(item);
        }

        // The Bluetooth entry is appended after the loop, so its position depends on the array
        // length and the position-based setters do not reach it.
        if (hasBluetoothSpeakers()) {
            item = new PlayState();
            item.name = resources.getString(R.string.Bluetooth_Speakers_Setting);
            item.locked = true;
            item.active = true;
            item.index = R.drawable.devicemanage_devicehome_010;
            item.state = PlayState.STATE_BLUETOOTH_SPEAKERS;
            items.add(item);
        }
    }

    public void onDeviceChanged(DeviceItem oldDevice, DeviceItem newDevice, boolean disconnected) {
    }

    private void noopAction() {
    }

    private void noopWifiAction() {
    }

    private void noopDeviceAction() {
    }

    private void openAboutDevice() {
        Intent i = new Intent(context, AboutDeviceActivity.class);
        context.startActivity(i);
    }

    private void openBassTreble() {
        Intent i = new Intent(context, BassTrebleActivity.class);
        context.startActivity(i);

    }

    private void openColorSettings() {
        Intent i = new Intent(context, ChangeColorActivity.class);
        context.startActivity(i);
    }

    private void openShutdownSettings() {
        Intent i = new Intent(context, ShutdownDeviceActivity.class);
        context.startActivity(i);
    }

    /**
     * Finds the entry at list position STATE_STOPPED. This only matches the entry built for that
     * state because buildItems stores entries in array order. The bounds check turns a short title
     * array into a no-op. The argument is stored in locked, which decides whether the popup shows
     * the entry.
     */
    public void setVolumeItemEnabled(boolean locked) {
        if (PlayState.STATE_STOPPED < items.size()) {
            PlayState i = items.get(PlayState.STATE_STOPPED);
            i.locked = locked;
        }
    }

    public void setStandbyItemEnabled(boolean isEnabled) {
        // The config flag forces the entry off, whatever the caller passed.
        if (AppConfig.standbyHidden) {
            isEnabled = false;
        }
        if (PlayState.STATE_BUFFERING < items.size()) {
            PlayState i = items.get(PlayState.STATE_BUFFERING);
            i.locked = isEnabled;
        }
    }

    public void setWifiItemEnabled(boolean isEnabled) {
        if (PlayState.STATE_SEEKING < items.size()) {
            PlayState i = items.get(PlayState.STATE_SEEKING);
            i.locked = isEnabled;
        }
    }

    /**
     * Binds the filtered entries before showing the window, then installs the selection listener.
     * Each call replaces the listener set by the previous call.
     */
    protected void showMenu(View anchor) {
        popup.filterAndShow(items);
        popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.setItemListener(new SettingsPopupWindow.ItemSelectListener() {

            @Override
            public void onItemSelected(int idx, List<PlayState> list) {
                // idx is a position in the filtered list that the popup passes in, not in items,
                // so the entry is looked up in that list and dispatched by its state.
                PlayState item = list.get(idx);
                switch (item.state) {
                    case PlayState.STATE_UNKNOWN:
                        break;

                    case PlayState.STATE_IDLE:
                        noopDeviceAction();
                        break;

                    case PlayState.STATE_COLOR:
                        openColorSettings();
                        break;

                    case PlayState.STATE_READY:
                        openAboutDevice();
                        break;

                    case PlayState.STATE_PLAYING:
                        noopAction();
                        break;

                    case PlayState.STATE_STOPPED:
                        break;

                    case PlayState.STATE_ERROR:
                        break;

                    case PlayState.STATE_PAUSED:
                        break;

                    case PlayState.STATE_SEEKING:
                        break;

                    case PlayState.STATE_ABORTED:
                        noopWifiAction();
                        break;

                    case PlayState.STATE_ENDED:
                        // The bass and treble entry is built with active false, so this branch
                        // opens nothing unless active is set to true on it.
                        if (item.active)
                            openBassTreble();
                        break;
                    // This is the entry toggled by setStandbyItemEnabled; it opens the shutdown
                    // screen.
                    case PlayState.STATE_BUFFERING:
                        openShutdownSettings();
                        break;
                }
            }

        });
    }

    public void onShowMenu(View anchor) {
        showMenu(anchor);
    }

    public interface PositionCallback {
        public void onPositionChanged(int pos);
    }

    /**
     * Popup that lists settings entries under a device-name header with a back footer, and
     * recolors itself when notified of a theme change.
     */
    public static class SettingsPopupWindow extends PopupWindow implements
            Observer {
        /**
         * Passed to the adapter as its timer callback; every reported position simply raises the
         * wait dialog.
         */
        PositionCallback positionListener = new PositionCallback() {

            @Override
            public void onPositionChanged(int pos) {
                showWaitDialog(pos);
            }
        };

        AlarmRangeBar.OnPinChangeListener rangeListener = new AlarmRangeBar.OnPinChangeListener() {

            @Override
            public void onStartValueChanged(AlarmRangeBar bar, int pinIndex) {
                // Takes the adapter's bar label for the pin, keeps only its ASCII digits in order,
                // and parses them as an int. For example, a label of "30 min" gives 30. A label
                // with no digits leaves an empty string, and parseInt then throws
                // NumberFormatException.
                TimerOptionAdapter adapter = currentAdapter();
                String title = adapter.getBarTexts().get(pinIndex);
                String val = "";
                for (int i = 0; i < title.length(); i++) {
                    char t = title.charAt(i);
                    if (t >= '0' && t <= '9')
                        val += String.valueOf(t);
                }
                int idx = Integer.parseInt(val);
                showWaitDialog(idx);
            }

            @Override
            public void onEndValueChanged(AlarmRangeBar bar, int pinIndex) {
            }
        };

        /**
         * Receives the tapped row's position within the list, with header rows already subtracted,
         * together with that list.
         */
        public interface ItemSelectListener {

            void onItemSelected(int index, List<PlayState> list);
        }

        private ItemSelectListener itemListener = null;
        private Context context = null;
        private View contentView = null;
        private ListView listView = null;
        private View cancelView = null;
        private View confirmView = null;
        TextView titleView;

        protected Handler handler = new Handler();
        /**
         * If non-null, this is executed when the popup is dismissed.
         */
        private TaskThread pendingRequest;

        /**
         * The header, footer, adapter and click listener are wired onto the inflated layout before
         * it becomes the content view. The white background set here is replaced by refreshTheme.
         */
        public SettingsPopupWindow(Context cxt) {
            super(cxt);
            context = cxt;
            contentView = LayoutInflater.from(cxt).inflate(
                    R.layout.dlg_song_options, null);
            setupViews();
            setupItemClick();
            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(false);
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(Color.WHITE);
            setBackgroundDrawable(dw);
            setAnimationStyle(R.style.dlg_favorite_anim_style);

        }

        /**
         * The header is added as not selectable, so taps on it never become selections. The footer
         * stays clickable and is recognised by view identity in the click handler. setAdapter runs
         * after both are added, so the list wraps the adapter in a HeaderViewListAdapter, which
         * currentAdapter unwraps.
         */
        private void setupViews() {
            listView = (ListView) contentView.findViewById(R.id.vlist);

            cancelView = LayoutInflater.from(context).inflate(
                    R.layout.item_cancel_layout, null);
            titleView = (TextView) cancelView.findViewById(R.id.vtitle);
            titleView.setText(R.string.global_back);
            titleView.setEnabled(false);
            titleView.setTextColor(context.getResources().getColor(R.color.black));

            confirmView = LayoutInflater.from(context).inflate(
                    R.layout.item_devicename_layout, null);
            TextView nameView = (TextView) confirmView
                    .findViewById(R.id.vname);
            DeviceItem dd = WAApplication.instance.currentDevice;

            // The header shows the current device's name, or an empty string when no device is
            // current.
            if (dd != null)
                nameView.setText(dd.name);
            else
                nameView.setText("");
            listView.addHeaderView(confirmView, null, false);
            listView.addFooterView(cancelView);
            listView.setAdapter(buildAdapter());
        }

        private void cancelPendingRequest() {
            if (pendingRequest != null) {
                pendingRequest.execute();
            }
        }

        @Override
        public void dismiss() {
            // Any pending request is executed before the window closes.
            cancelPendingRequest();
            super.dismiss();
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            // Runs after the window is shown and may raise the wait dialog, depending on the
            // current device.
            showWaitIfNeeded();
        }

        @Override
        public void update(Observable observable, Object theme) {
            // Only a ThemeConstants argument triggers a recolor; all other notifications are
            // ignored.
            if (theme instanceof ThemeConstants) {
                refreshTheme();
            }
        }

        private void setupItemClick() {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int index, long id) {
                    TimerOptionAdapter adapter = currentAdapter();
                    // Taps are ignored while no adapter is bound.
                    if (adapter == null)
                        return;
                    if (view == cancelView) {
                        dismiss();
                    } else {
                        if (null != itemListener) {
                            // The list's index counts the header row, so the header count is
                            // subtracted to line it up with the adapter's items. A header tap then
                            // gives a negative index and is dropped. The footer is matched by view
                            // before this shift and dismisses the popup instead.
                            index -= listView.getHeaderViewsCount();
                            if (index >= 0) {
                                itemListener.onItemSelected(index,
                                        adapter.getItems());
                            }
                        }
                    }
                }
            });
        }

        /**
         * Creates the list adapter, wires both callbacks, and supplies the bar labels that the
         * range listener later parses for digits.
         */
        private TimerOptionAdapter buildAdapter() {
            TimerOptionAdapter adapter = new TimerOptionAdapter(context,
                    listView);
            adapter.setRangeListener(rangeListener);
            adapter.setTimerListener(positionListener);

            HashMap<Integer, String> map = new HashMap<Integer, String>();
            String[] all_items = WAApplication.instance.getResources().getStringArray(R.array.devicemanage_devicehome_shutdown);
            String[] items = new String[all_items.length - 1];

            // Copies array entries 1 to 5 into keys 0 to 4, skipping the first string; for
            // example, key 0 holds the array's second string. The array needs at least six
            // strings, or arraycopy throws.
            System.arraycopy(all_items, 1, items, 0, 5);
            for (int t = 0; t < items.length; t++) {
                map.put(t, items[t]);
            }
            adapter.setBarTexts(map);
            return adapter;
        }

        /**
         * Shows the wait dialog only when a device is current, its mask built from capability,
         * plmSupport and streams has device flag 22 set, and its role is not "slave". Unlike
         * showWaitDialog, this method does not schedule the dialog's hiding.
         */
        private void showWaitIfNeeded() {
            if (null == WAApplication.instance.currentDevice)
                return;

            DeviceProperty status = WAApplication.instance.currentDevice.status;
            SupportMask ss = new SupportMask(status.capability, status.plmSupport, status.streams);
            if (!InputBits.isDeviceFlagSetAlt(ss, 22))
                return;

            if (WAApplication.instance.currentDevice.role.equals("slave"))
                return;

            String label = WAApplication.instance.getResources().getString(R.string.global_pleasewait);
            // The cast requires the popup to have been built with an Activity context.
            WAApplication.instance.showLoadingDialog((Activity) context, true, label);
        }

        /**
         * pos is not read, so every call shows the dialog. When a handler exists, each call also
         * posts its own hide, so with rapid calls the first post hides the dialog 15 seconds after
         * the first call.
         */
        private void showWaitDialog(int pos) {
            if (null == WAApplication.instance.currentDevice)
                return;

            String label = WAApplication.instance.getResources().getString(R.string.global_pleasewait);
            WAApplication.instance.showLoadingDialog((Activity) context, true, label);

            if (null == handler) {
                return;
            }

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoadingDialog((Activity) context, false, null);
                }

            }, 15000);
        }

        /**
         * Returns the adapter unwrapped from the HeaderViewListAdapter the list creates because
         * header and footer views exist. It returns null only before setupViews has found the
         * list.
         */
        private TimerOptionAdapter currentAdapter() {
            if (listView == null)
                return null;
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                TimerOptionAdapter inner = (TimerOptionAdapter) ((HeaderViewListAdapter) listView
                        .getAdapter()).getWrappedAdapter();
                return inner;
            } else {
                TimerOptionAdapter inner = (TimerOptionAdapter) listView
                        .getAdapter();
                return inner;
            }
        }

        private void refreshAdapter(List<PlayState> items) {
            TimerOptionAdapter adapter = currentAdapter();
            if (adapter == null)
                return;
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        /**
         * Keeps only entries whose locked flag is true, in their original order, and rebinds the
         * adapter to this new list. The indices that item taps report refer to this filtered list.
         */
        public void filterAndShow(List<PlayState> serverIps) {
            List<PlayState> items = new ArrayList<PlayState>();
            for (PlayState item : serverIps) {
                if (item.locked)
                    items.add(item);
            }
            refreshAdapter(items);
        }

        public void setItemListener(ItemSelectListener listener) {
            this.itemListener = listener;
        }

        public void refreshTheme() {
            // Sets the theme's content color as the background, redraws the rows, and recolors the
            // footer title.
            int bg = ThemeResources.getThemeColor(
                    WAApplication.instance, R.color.color_content_bg, "color_content_bg");
            ColorDrawable dw = new ColorDrawable(bg);
            setBackgroundDrawable(dw);

            TimerOptionAdapter adapter = currentAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            ViewThemer.applyTextColor(titleView);
        }
    }
}
