package com.app.data;

import com.data.model.DeviceItem;
import com.h.http.TextResponseHandler;
import com.galsaza.utils.ByteCodec;
import com.galsaza.utils.http.HttpClient;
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
        // The hex command is used only when the config flag is on and the name contains '#'.
        // Otherwise the name is UTF-8 URL-encoded.
        boolean hexmode = AppConfig.hexNameSupported && newName.contains("#");
        if (!hexmode) {
            try {
                encodedUrl = apiUrl + URLEncoder.encode(newName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            apiUrl = "http://" + item.ip + "/httpapi.asp?command=setHexDeviceName:";
            // The name's bytes use the platform default charset, which is UTF-8 on Android, and
            // are sent as upper-case hex.
            encodedUrl = apiUrl + ByteCodec.bytesToHex(newName.getBytes()).toUpperCase();
        }

        client.get(HttpClient.toSecureUrl(item, encodedUrl), callback);
    }

    public static void groupWithNameAndCallback(DeviceItem device1, DeviceItem device2, String groupName, TextResponseHandler handler) {

    }

    public static void groupWithCallback(DeviceItem device1, DeviceItem device2, TextResponseHandler handler) {

    }

    public static void groupWithIndex(DeviceItem device1, DeviceItem device2, int type) {

    }

    public static void ungroupWithIndex(DeviceItem device1, DeviceItem device2, int type) {

    }

}
