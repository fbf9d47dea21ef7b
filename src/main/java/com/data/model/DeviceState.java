/*
 * Caches one device's playback values (volume, channel, mute, play status, tick time, track
 * source, album metadata, battery, firmware) and turns each change into notifications.
 * broadcastUpdate posts an EventBus event and an Intent broadcast, but only for the application's
 * current device. sendAction calls a DeviceActionNotifier callback for any device whose uuid is
 * non-empty, so setDeviceUuid must come before updates. Several setters are gated by IdleTimer
 * throttles until pollCount reaches 1000, and the IfNewer setters are gated by a shared timestamp.
 * setSlaveConfig reconciles this master's slaves in DeviceStore while holding the store lock.
 */
package com.data.model;

import android.content.Intent;
import android.util.Log;

import com.h.e.device.ActionTag;
import com.h.e.device.DeviceActionNotifier;
import com.app.data.event.EventBus;
import com.core.model.menu.MenuModel;
import com.h.e.support.InputBits;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceStore;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.progress.IdleTimer;
import com.galsaza.utils.ConfigStore;
import com.galsaza.view.pagesmsccontent.DashboardFragment;
import com.galsaza.view.pagesmsccontent.SlideUpPanelHelper;

import config.AppConfig;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceState implements Serializable {
    /**
     * The five timers gate updates from polling; the limits they get are set in the constructor.
     */
    public IdleTimer volumeThrottle;
    public IdleTimer playStatusThrottle;
    public IdleTimer playModeThrottle;
    public IdleTimer tickThrottle;
    public IdleTimer tickThrottleSecond;

    /**
     * A decimal integer string that starts at "0". setChannelIfNewer and setVolumeIfNewer both
     * read and write it, so a message accepted by one raises the bar for the other.
     */
    String channelTimestamp;
    private String deviceUuid = "";
    private String slaveConfigJson = "";
    private String albumJson = "";
    /**
     * Once it reaches 1000, every throttle check in this class is bypassed. This class only reads
     * it.
     */
    public int pollCount = 0;
    private int playMode = 0;

    private int volume = 1;
    private String artistName = "";
    private String mute = "0";
    private String sourceName = "";
    private int channel = 0;
    private String trackSource = "UNKNOWN";
    private String playStatus = "STOPPED";
    private String coverUrl = "";
    private int firmwareVersion = 0;

    private int batteryCharging = 0;
    private int batteryLevel = 0;
    private long trackDuration;
    private long tickTime;
    public AlbumInfo albumInfo = new AlbumInfo();
    /**
     * 1 when UpgradeChecker found a newer firmware for this device, 0 otherwise.
     */
    private int upgradeState = 0;
    /**
     * Name of the device's current play queue, as last reported in "CurretPlayListName".
     */
    public String queueName = "";

    /**
     * The volume throttle gets 15000, play status and play mode get 1500, tickThrottle gets 6000
     * and tickThrottleSecond gets 1000.
     */
    public DeviceState() {
        new AlbumInfo();
        this.volumeThrottle = new IdleTimer(15000);
        new IdleTimer(1000);
        new IdleTimer(1000);
        this.playStatusThrottle = new IdleTimer(1500);
        this.playModeThrottle = new IdleTimer(1500);
        this.tickThrottle = new IdleTimer(6000);
        this.tickThrottleSecond = new IdleTimer(1000);
        this.channelTimestamp = "0";
        new AtomicInteger();
    }

    private void notifyDeviceAdded(String uuid) {
        if ((uuid == null) || (uuid.length() == 0)) {
            return;
        }
        ActionTag tag = new ActionTag();
        DeviceActionNotifier.getInstance().notifyDragUiSlaveAdd(tag);
    }

    /**
     * Marks the dashboard as syncing when the new slave config does not mention the pending source
     * name.
     */
    private void markSyncing(String slaveConfig) {
        if (!slaveConfig.contains(DashboardFragment.pendingSourceName)) {
            DashboardFragment.isSyncing = true;
        }
    }

    /**
     * Applies only when this device is the dashboard's pending one, the dashboard is not loading
     * and its refresh is blocked.
     */
    private void checkMasterSync(String slaveConfig) {
        if ((this.deviceUuid != null) && (this.deviceUuid.equals(DashboardFragment.pendingUuid)) && (!DashboardFragment.isLoading) && (DashboardFragment.isRefreshBlocked)) {
            markSyncing(slaveConfig);
        }
    }

    private void notifyDeviceInfoSync() {
        if (getDeviceUuid().length() == 0) {
            return;
        }
        ActionTag tag = new ActionTag();
        getDeviceUuid();
        DeviceActionNotifier.getInstance().notifyDragUiSlaveAdd(tag);
    }

    // Only the currently selected device posts events and broadcasts.
    private void broadcastUpdate(String name) {
        if (!isCurrentDevice()) {
            return;
        }
        // Names must match exactly, including trailing spaces; "play status update" has none. Any
        // name not listed here, such as mute, track source or album cover, goes to notifyAllUpdate.
        if (name.equals("play status update")) {
            EventBus.getInstance().notifyPlayStatus("");
        } else if (name.equals("tick time update ")) {
            EventBus.getInstance().notifySeekTime("");
        } else if (name.equals("volume update ")) {
            EventBus.getInstance().notifyVolume("");
        } else if (name.equals("play mode update ")) {
            EventBus.getInstance().notifyPlayMode("");
        } else if (name.equals("album info update ")) {
            EventBus.getInstance().notifyAlbumInfo("");
        } else if (name.equals("channel update ")) {
            EventBus.getInstance().notifyChannel("");
        } else {
            EventBus.getInstance().notifyAllUpdate("");
        }


        // The Intent action is the update name itself, trailing space included, and the device
        // uuid travels in the DeviceUUID extra.
        Intent intent = new Intent();
        intent.setAction(name);
        intent.putExtra("DeviceUUID", getDeviceUuid());

        WAApplication.instance.sendBroadcast(intent);
    }

    public void setDeviceUuid(String id) {
        this.deviceUuid = id;
    }

    // Ignored while the throttle runs, unless polling has gone on long enough.
    public synchronized void updateVolume(int tmp) {
        if ((this.volumeThrottle.isExpired()) || (pollCount >= 1000)) {
            if (this.volume != tmp) {
                this.volume = tmp;
                broadcastUpdate("volume update ");
                ActionTag tag = new ActionTag();
                getDeviceUuid();


                sendAction("Action_Update_DragUI_Volume", tag);
            }
        }
    }

    public synchronized void setVolume(int tmp) {
        if (this.volume != tmp) {
            this.volume = tmp;
            broadcastUpdate("volume update ");
            ActionTag tag = new ActionTag();
            getDeviceUuid();
            sendAction("Action_Update_DragUI_Volume", tag);
            notifyVolumeSync();
        }
    }

    public void setPlayMode(int tmp) {
        if ((!this.playModeThrottle.isExpired()) && (pollCount < 1000)) {
            return;
        }
        if (this.playMode != tmp) {
            this.playMode = tmp;
            broadcastUpdate("play mode update ");
        }
    }

    /**
     * A null status is dropped before the throttle check. The "play status update" tag is not one
     * of sendAction's named tags, so it reaches notifyDragUiAll.
     */
    public void setPlayStatus(String tmp) {
        if (tmp == null) {
            return;
        }


        if ((!this.playStatusThrottle.isExpired()) && (pollCount < 1000)) {
            return;
        }


        if (!this.playStatus.equals(tmp)) {
            this.playStatus = tmp;
            broadcastUpdate("play status update");
            ActionTag tag = new ActionTag();
            getDeviceUuid();
            sendAction("play status update", tag);

            MenuModel.getInstance().notifyPlmChanged();
        }
    }

    // Reconciles the stored slaves of this device with the reported slave list.
    public void setSlaveConfig(String json) {
        String old = this.slaveConfigJson;
        // This runs before the equality check, so the dashboard sync check happens even when the
        // config is unchanged.
        checkMasterSync(json);


        if (!old.equals(json)) {
            // The new string is stored before parsing. If parsing then fails, sending the same
            // JSON again is ignored by the equality check above.
            this.slaveConfigJson = json;
            try {
                JSONObject obj = new JSONObject(json);

                int slaves = obj.getInt("slaves");

                List<DeviceItem> freshSlaves = new ArrayList();
                List<DeviceItem> check2sync = new ArrayList();
                // With "slaves" at 0, slave_list is not read and freshSlaves stays empty, so every
                // stored slave of this master is removed below.
                if (slaves >= 1) {
                    JSONArray array = obj.getJSONArray("slave_list");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmp = array.getJSONObject(i);
                        DeviceItem e = DeviceItem.parseSlave(tmp);
                        e.router = this.deviceUuid;
                        freshSlaves.add(e);

                        if (WAApplication.instance.groupMode)
                            WAApplication.groupManager.addSlave(e.uuid);
                    }
                }


                boolean needSyncInfo = false;
                // The lock spans marking, matching and removal, and the finally block releases it
                // even if a step throws.
                DeviceStore.getInstance().lockStore();
                try {

                List<DeviceItem> slaveList = DeviceStore.getInstance().getSlavesOf(this.deviceUuid);
                // Mark every known slave; the ones still reported get unmarked below.
                for (int i = 0; i < slaveList.size(); i++) {
                    slaveList.get(i).pendingState = 1;
                }

                // Matches by uuid. For example, with stored A and B and reported B and C: A and B
                // are marked, B is matched and unmarked, C is stored as new, and A is removed.
                for (int i = 0; i < freshSlaves.size(); i++) {
                    DeviceItem devTmp = freshSlaves.get(i);
                    boolean isNew = true;
                    for (int j = 0; j < slaveList.size(); j++) {
                        DeviceItem e = slaveList.get(j);
                        if (e.uuid.equals(devTmp.uuid)) {
                            isNew = false;
                            e.maskStatus = devTmp.maskStatus;
                            // Outside group mode, a mask change is also copied to the
                            // UpnpDeviceManager entry, and needSyncInfo is set so one sync
                            // notification goes out after the lock is released.
                            if (!WAApplication.instance.groupMode) {
                                DeviceItem devItem = UpnpDeviceManager.getInstance().getDevice(e.uuid);
                                if (devItem != null) {
                                    if (!devItem.maskStatus.equals(e.maskStatus)) {

                                        devItem.maskStatus = e.maskStatus;
                                        needSyncInfo = true;
                                    }
                                    devItem.router = e.router;
                                }
                            }
                            // These values are copied through the setters, so each field that
                            // changed also fires its own notifications for that slave.
                            e.deviceState.setChannel(devTmp.deviceState.getChannel());
                            e.deviceState.setVolume(devTmp.deviceState.getVolume());

                            e.deviceState.setMute(devTmp.deviceState.getMute());


                            e.deviceState.setBattery(devTmp.deviceState.batteryCharging, devTmp.deviceState.getBatteryLevel());
                            e.pendingState = 0;
                            notifyDeviceConfig(e.uuid);
                            break;
                        }
                    }
                    if (isNew) {
                        DeviceStore.getInstance().putDevice(devTmp.uuid, devTmp);
                        check2sync.add(devTmp);
                        notifyDeviceAdded(devTmp.uuid);
                    }
                }


                for (int i = 0; i < slaveList.size(); i++) {
                    DeviceItem dev = slaveList.get(i);
                    if (dev.pendingState == 1) {
                        Log.d("slaveConfig", " isChecking ...devinfoExt remove #1" + dev.ssidName + ",uuid==>" + dev.uuid);
                        DeviceStore.getInstance().removeDevice(dev.uuid);
                        notifyDeviceRemoved(dev.uuid);
                    }
                }

                } finally {
                    DeviceStore.getInstance().unlock();
                }

                if (needSyncInfo) {
                    notifyDeviceInfoSync();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skipped while the app is in the background without storing the JSON, so the same metadata is
     * handled again once the app is in the foreground.
     */
    public void setAlbumJson(String tmp) {
        if (!WAApplication.instance.isAppInForeground()) {
            return;
        }


        if (this.albumJson.equals(tmp)) {
            return;
        }
        // Puts tickThrottle into its active state, which makes updateTickTime ignore tick updates.
        this.tickThrottle.markActive();

        this.albumJson = tmp;

        AlbumInfo info = null;
        try {
            info = org.teleal.cling.e.b.a.d.d_2.a(tmp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("UpdateUI 2", "update metadata parse  albumInfo failure: " + e.getMessage() + " ===" + tmp);
        }

        if (info != null) {
            Log.v("UpdateUI 2", "update metadata parse  albumInfo ok ");
            // The title plus artist key is captured before the copy, so the cover notification
            // fires only when that pair changes.
            String trackKey = this.albumInfo.title + this.albumInfo.artist;

            String currentKey = info.title + info.artist;
            if (this.albumInfo != null) {
                this.albumInfo.copyFrom(info);
                // After the copy, sourceType is replaced with the stored cover URL.
                this.albumInfo.sourceType = getCoverUrl();
            }
            setArtistName(info.playUri);
            setSourceName(info.albumArtUri);

            if (!trackKey.equals(currentKey)) {
                broadcastUpdate("album cover update ");

                ActionTag tag = new ActionTag();
                getDeviceUuid();
                sendAction("album cover update ", tag);
            }
        }
        // This runs even when the call above failed, and the album info notifications below fire
        // on every new JSON string.
        applyAlbumInfo(this.albumInfo);

        ActionTag tag = new ActionTag();
        getDeviceUuid();
        sendAction("Action_Update_DragUI_AlbumInfo", tag);
        broadcastUpdate("album info update ");
    }

    public void setCoverUrl(String cover) {
        String old = this.coverUrl;
        // sourceType is overwritten even when the URL is unchanged. "tracksource update " is not
        // listed in broadcastUpdate, so it posts notifyAllUpdate.
        this.albumInfo.sourceType = cover;
        if (!old.equals(cover)) {
            this.coverUrl = cover;
            broadcastUpdate("tracksource update ");
        }
    }

    public void setArtistName(String name) {
        if (this.artistName.equals(name)) {
            return;
        }
        this.artistName = name;
    }

    public synchronized void setChannelTimestamp(String tmp) {
        this.channelTimestamp = tmp;
    }

    public int getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void notifyVolumeSync() {
        if (getDeviceUuid().length() == 0) {
            return;
        }
        ActionTag tag = new ActionTag();
        getDeviceUuid();

        DeviceActionNotifier.getInstance().notifyDragUiGroupVolume(tag);
    }

    private void notifyDeviceRemoved(String uuid) {
        if ((uuid == null) || (uuid.length() == 0)) {
            return;
        }
        ActionTag tag = new ActionTag();
        DeviceActionNotifier.getInstance().notifyDragUiSlaveRemoved(tag);
    }

    // Applies the channel only if the timestamp is not older than the last one;
    // a gap of more than 60000 resets the stored timestamp.
    public synchronized void setChannelIfNewer(int tmp, String ts) {
        int currentTime = Integer.parseInt(ts);

        int oldTime = Integer.parseInt(this.channelTimestamp);
        if (Math.abs(oldTime - currentTime) > 60000) {
            this.channelTimestamp = "0";
            oldTime = Integer.parseInt(this.channelTimestamp);
        }

        // When the channel is already equal, the timestamp is left unchanged.
        if ((this.channel != tmp) && ((currentTime >= oldTime) || (currentTime == 0))) {
            this.channelTimestamp = ts;
            this.channel = tmp;
            broadcastUpdate("channel update ");
            ActionTag tag = new ActionTag();
            getDeviceUuid();
            sendAction("Action_Update_DragUI_Channel", tag);
        }
    }

    public long getTrackDuration() {
        return this.trackDuration;
    }

    /**
     * False when there is no current device, when this state has no uuid yet, or when the uuids
     * differ.
     */
    boolean isCurrentDevice() {
        DeviceItem target = WAApplication.instance.currentDevice;
        if (target == null) {
            return false;
        }
        if (getDeviceUuid().length() == 0) {
            return false;
        }
        if (!getDeviceUuid().equals(target.uuid)) {
            return false;
        }
        return true;
    }

    public long getTickTime() {
        return this.tickTime;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    private void notifyDeviceStatus(String uuid) {
        if ((uuid == null) || (uuid.length() == 0)) {
            return;
        }


        ActionTag tag = new ActionTag();
        DeviceActionNotifier.getInstance().notifyDragUiAlbumCover(tag);
    }

    /**
     * Sends the general refresh and then the album cover callback.
     */
    private void notifyDeviceConfig(String uuid) {
        if ((uuid == null) || (uuid.length() == 0)) {
            return;
        }


        ActionTag tag = new ActionTag();
        DeviceActionNotifier.getInstance().notifyDragUiAll(tag);
        notifyDeviceStatus(uuid);
    }

    public void setTrackSource(String name) {
        String previousSource = this.trackSource;
        try {
            // Encodes the name as UTF-8 and decodes the bytes with the platform default charset.
            name = new String(name.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DeviceItem target = WAApplication.instance.currentDevice;
        if (!previousSource.equals(name)) {
            this.trackSource = name;
            broadcastUpdate("tracksource update ");

            // When the source changes on the current device, the menu's support state is set from
            // the source id and the menu is refreshed.
            if ((target != null) && (getDeviceUuid().length() != 0) && (getDeviceUuid().equals(target.uuid))) {
                int n = InputBits.sourceNameToId(name);
                MenuModel.getInstance().getSupportState().setValue(n);
                MenuModel.getInstance().refresh();
                MenuModel.getInstance().notifyPlmChanged();
            }
        } else if (isCurrentDevice()) {
            int n = InputBits.sourceNameToId(name);
            if (n != MenuModel.getInstance().getSupportState().getValue()) {
                MenuModel.getInstance().getSupportState().setValue(n);
                MenuModel.getInstance().refresh();
                MenuModel.getInstance().notifyPlmChanged();
            }
        }
    }

    public String getPlayStatus() {
        return this.playStatus;
    }

    /**
     * A paused track also counts as playing.
     */
    public boolean isPlaying() {
        if ((this.playStatus != null) && (
                (this.playStatus.equals("PLAYING")) || (this.playStatus.equals("PAUSED_PLAYBACK")))) {
            return true;
        }
        return false;
    }

    /**
     * Only stores the value; nothing is notified.
     */
    public void setTrackDuration(long time) {
        if (this.trackDuration != time) {
            this.trackDuration = time;
        }
    }

    // Same timestamp check as setChannelIfNewer, shared timestamp.
    public synchronized void setVolumeIfNewer(int v, String timestamp) {
        int currentTime = Integer.parseInt(timestamp);

        int oldTime = Integer.parseInt(this.channelTimestamp);

        if (Math.abs(oldTime - currentTime) > 60000) {
            this.channelTimestamp = "0";
            oldTime = Integer.parseInt(this.channelTimestamp);
        }

        // The same rules as setChannelIfNewer apply, and accepting a volume here also moves the
        // bar for channel updates.
        if ((this.volume != v) && ((currentTime >= oldTime) || (currentTime == 0))) {
            this.channelTimestamp = timestamp;
            Log.i("min1", "valid message " + currentTime + "||" + oldTime);
            this.volume = v;
            broadcastUpdate("volume update ");
            ActionTag tag = new ActionTag();
            getDeviceUuid();
            sendAction("Action_Update_DragUI_Volume", tag);
        } else {
            Log.i("min1", "invalid message");
        }
    }

    /**
     * Both notifications are sent even when the version is unchanged. The version tag reaches
     * notifyDragUiAll and the firmware tag reaches notifyFirmwareUpdate.
     */
    public void setFirmwareVersion(int n) {
        this.firmwareVersion = n;
        ActionTag tag = new ActionTag();
        getDeviceUuid();
        sendAction("Action_Update_DragUI_Version", tag);
        sendAction("Update_Firmware_Fabriq", tag);
    }

    /**
     * Only broadcastUpdate is notified, through notifyAllUpdate, and no sendAction follows.
     */
    public void setMute(String mute) {
        String oldMute = this.mute;
        if (!oldMute.equals(mute)) {
            this.mute = mute;
            broadcastUpdate("mute update ");
        }
    }

    /**
     * The value is stored even while the slide-up panel blocks the broadcast below.
     */
    public synchronized void setTickTime(long time) {
        if ((!this.tickThrottle.isExpired()) && (pollCount < 1000)) {
            return;
        }
        if (this.tickTime != time) {
            this.tickTime = time;
            if (!SlideUpPanelHelper.panelExpandEnabled) {
                broadcastUpdate("tick time update ");
            }
        }
    }

    public String getDeviceUuid() {
        return this.deviceUuid;
    }

    public int getVolume() {
        return this.volume;
    }

    /**
     * When batteryDisabled is set, nothing is stored or sent. Levels of 100 or more are capped, so
     * 150 is stored as 100, and lower levels are stored as given. A notification is sent only if
     * the level or the charging flag is non-zero.
     */
    public void setBattery(int Charging, int Level) {
        if (AppConfig.batteryDisabled) {
            return;
        }


        this.batteryCharging = Charging;

        if (Level == 0) {
            if (Level == 0) {
                this.batteryLevel = Level;
            }
        } else if (Level >= 100) {
            this.batteryLevel = 100;
        } else {
            this.batteryLevel = Level;
        }

        if ((this.batteryLevel != 0) || (this.batteryCharging != 0)) {
            ActionTag tag = new ActionTag();
            getDeviceUuid();


            sendAction("Action_Update_DragUI_Battery", tag);
        }
    }

    public int getChannel() {
        return this.channel;
    }

    /**
     * Ignored while setAlbumJson's mark keeps tickThrottle active, and then gated by the
     * one-second-class throttle unless pollCount has reached 1000.
     */
    public synchronized void updateTickTime(long time) {
        if (this.tickThrottle.isActive()) {
            return;
        }
        if ((!this.tickThrottleSecond.isExpired()) && (pollCount < 1000)) {
            return;
        }
        if (this.tickTime != time) {
            this.tickTime = time;
            broadcastUpdate("tick time update ");
        }
    }

    public String getTrackSource() {
        return this.trackSource;
    }

    public int getBatteryCharging() {
        return this.batteryCharging;
    }

    public void setChannel(int tmp) {
        if (this.channel != tmp) {
            this.channel = tmp;
            broadcastUpdate("channel update ");
            ActionTag tag = new ActionTag();
            getDeviceUuid();
            sendAction("Action_Update_DragUI_Channel", tag);
        }
    }

    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    public void setSourceName(String name) {
        if (!this.sourceName.equals(name)) {
            this.sourceName = name;
        }
    }

    /**
     * Nothing is sent while the uuid is empty.
     */
    public void sendAction(String tag, ActionTag atag) {
        if (getDeviceUuid().length() == 0) {
            return;
        }
        // Only the volume, channel and firmware tags get dedicated callbacks. Every other tag,
        // including album, battery and version, goes to notifyDragUiAll.
        if (tag.equals("Action_Update_DragUI_Volume")) {
            DeviceActionNotifier.getInstance().notifyDragUiVolume(atag);
        } else if (tag.equals("Action_Update_DragUI_Channel")) {
            DeviceActionNotifier.getInstance().notifyDragUiChannel(atag);
        } else if (tag.equals("Update_Firmware_Fabriq")) {
            DeviceActionNotifier.getInstance().notifyFirmwareUpdate(atag);
        } else {
            DeviceActionNotifier.getInstance().notifyDragUiAll(atag);
        }
    }

    /**
     * Works only when playUri is non-blank. save becomes true if any of three checks on the source
     * type holds, and a fourth check forces it back to false.
     */
    private void applyAlbumInfo(AlbumInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        if (itemInfo.playUri.trim().length() > 0) {
            String sourceName = itemInfo.getSourceType();
            boolean save = false;
            save |= org.teleal.cling.e.b.a.d.b_2.b(sourceName);
            save |= org.teleal.cling.e.b.a.d.b_2.d(sourceName);
            save |= org.teleal.cling.e.b.a.d.b_2.f(sourceName);

            if (org.teleal.cling.e.b.a.d.b_2.a(sourceName)) {
                save = false;
            }
            // When the stored config version is 100 or more, the loaded config is passed to
            // updateConfig before any save.
            if (ConfigStore.getVersion() >= 100) {
                ConfigStore.updateConfig(ConfigStore.loadConfig());
            }
            if (save)
                ConfigStore.saveConfig(itemInfo);
        }
    }

    public String getMute() {
        return this.mute;
    }

    public void setUpgradeState(int state) {
        this.upgradeState = state;
    }

    public int getState() {
        return this.upgradeState;
    }
}
