/*
 * Models one speaker as seen by the app: its address, master or slave role, mask status, version,
 * naming fields and a DeviceState that holds its playback values. parseSlave builds such an item
 * from one entry of a master's reported slave list. It fills the item's DeviceState through its
 * setters, which also sends that state's change notifications. toString gives a one-line summary
 * for logs.
 */
package com.data.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.galsaza.view.pagesdevconfig.ConfigStub;

public class DeviceItem implements Serializable {

    public String ip;

    /**
     * Stays "unkown" unless parseSlave sets "slave"; toString prints it under the label pendSlave.
     */
    public String role = "unkown";

    /**
     * parseSlave maps a reported mask of "0" to "unmask" and any other string to "mask"; toString
     * prints it under the label pendMask.
     */
    public String maskStatus = "mask";

    public int expired = 0;

    public String version = "0.0";
    public String deviceModel;
    public String mmcReply;
    public String usbReply;
    public DeviceProperty status = new DeviceProperty();

    public DeviceState deviceState = new DeviceState();

    public String uuid = "";
    public String ssidName = "";

    public String name = "";

    public String model = "";

    public String router = "";

    public String routerAlias = "";

    public int pendingState = 0;

    public boolean usbDiskConnected = false;

    public boolean tfCardInserted = false;

    public String toneReply = "";

    public int bass = 0;

    public int treble = 0;

    public boolean enabled = false;

    public DeviceItem() {
        new ConfigStub();
    }

    /**
     * Keys are read in a fixed order, and the first missing or mistyped key throws into the empty
     * catch. The item is still returned with only the fields read so far. For example, an entry
     * without "mute" keeps the default version, an empty uuid and name, and an untouched
     * DeviceState.
     */
    public static DeviceItem parseSlave(JSONObject obj) {
        DeviceItem item = new DeviceItem();
        try {
            item.ip = obj.getString("ip");

            String mask = obj.getString("mask");
            if (mask.equals("0")) {
                item.maskStatus = "unmask";
            } else {
                item.maskStatus = "mask";
            }


            item.role = "slave";

            int volume = obj.getInt("volume");
            String mute = obj.getString("mute");
            int channel = obj.getInt("channel");

            item.version = obj.getString("version");
            item.uuid = obj.getString("uuid");
            item.name = obj.getString("name");
            item.ssidName = obj.getString("ssid");

            // The uuid must be set before the setters below, because sendAction and
            // broadcastUpdate return early while the uuid is empty.
            item.deviceState.setDeviceUuid(item.uuid);
            item.deviceState.updateVolume(volume);

            item.deviceState.setMute(mute);

            item.deviceState.setChannel(channel);
        } catch (Exception e) {
        }


        return item;
    }

    @Override
    public String toString() {
        return "DeviceItem [uuid=" + this.uuid + ", ssidName=" + this.ssidName + ", Name=" + this.name + ", Router=" + this.router + ", RouterAlias=" + this.routerAlias + ", IP=" + this.ip + ", pendMask=" + this.maskStatus + ", pendSlave=" + this.role + ", devStatus=" + this.status + ", expired=" + this.expired + ", Version=" + this.version + "]";
    }
}
