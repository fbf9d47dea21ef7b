/*
 * Renames devices and issues multiroom commands over a device's httpapi.asp interface.
 * setDeviceName talks to the target device directly and hands its callback straight to HttpClient.
 * The other public methods send a command about a second device to the master device through
 * throughMaster, which accepts a null handler and drops empty replies.
 */
package com.app.data;

import com.data.model.DeviceItem;
import com.h.http.TextResponseHandler;
import com.galsaza.utils.ByteCodec;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceNameApi {

    /*
     * 更改设备名称
     * */
    public static void setDeviceName(DeviceItem item, String newName, HttpClient.ResponseCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        String apiUrl = "http://" + item.ip + "/httpapi.asp?command=setDeviceName:";
        String encodedUrl = "";
        // Hex mode needs both the AppConfig flag and a '#' in the name. Otherwise the name is
        // URL-encoded, so "Living Room" becomes "Living+Room".
        boolean hexmode = AppConfig.hexNameSupported && newName.contains("#");
        if (!hexmode) {
            try {
                encodedUrl = apiUrl + URLEncoder.encode(newName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            apiUrl = "http://" + item.ip + "/httpapi.asp?command=setHexDeviceName:";
            // The name's bytes, in the platform default charset, are hex-encoded and upper-cased,
            // then sent with the setHexDeviceName command instead of setDeviceName.
            encodedUrl = apiUrl + ByteCodec.bytesToHex(newName.getBytes()).toUpperCase();
        }

        client.get(HttpClient.toSecureUrl(item, encodedUrl), callback);
    }

    /**
     * Renames the grouped device2 through its master device1.
     */
    public static void groupWithNameAndCallback(DeviceItem device1, DeviceItem device2, String groupName, TextResponseHandler handler) {
        try {
            // Only groupName is URL-encoded; device2.ip is inserted as is between the colons of
            // the command.
            throughMaster(device1, "setDeviceName:ip:" + device2.ip + ":" + URLEncoder.encode(groupName, "utf-8"), handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the status JSON of device2 through its master device1.
     */
    public static void groupWithCallback(DeviceItem device1, DeviceItem device2, TextResponseHandler handler) {
        throughMaster(device1, "getStatusEx:ip:" + device2.ip, handler);
    }

    /**
     * Sets the channel (type) of device2 through its master device1.
     */
    public static void groupWithIndex(DeviceItem device1, DeviceItem device2, int type) {
        // With a null handler, this method and ungroupWithIndex are fire-and-forget: the reply and
        // any failure are dropped.
        throughMaster(device1, "multiroom:SlaveChannel:" + device2.ip + ":" + type, null);
    }

    /**
     * Sets the volume (type) of device2 through its master device1.
     */
    public static void ungroupWithIndex(DeviceItem device1, DeviceItem device2, int type) {
        throughMaster(device1, "multiroom:SlaveVolume:" + device2.ip + ":" + type, null);
    }

    /**
     * Sends a command to the master's HTTP API. A non-empty reply goes to onSuccessText, a failure
     * to onFailureError; the handler may be null.
     */
    private static void throughMaster(DeviceItem master, String command, final TextResponseHandler handler) {
        HttpClient.forDevice(master).get(HttpClient.toSecureUrl(master, "http://" + master.ip + "/httpapi.asp?command=" + command), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                HttpResponse resp = (HttpResponse) response;
                if (!StringUtils.isEmpty(resp.text) && handler != null) {
                    handler.onSuccessText(resp.text);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (handler != null) {
                    handler.onFailureError(exception);
                }
            }
        });
    }

}
