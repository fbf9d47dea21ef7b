/*
 * Builds and sends HTTP commands that make a device join a Wi-Fi network or report its connection
 * state. Each method takes the device's HTTP client, builds a command string, hides the password
 * part before logging and sends the request with a callback, so results arrive asynchronously.
 * Credentials are sent hex-encoded. In wlanConnectAp, when both the app configuration and the
 * caller allow it, the password is first AES-encrypted and the command name switches to its AES
 * variant.
 */
package com.app.data;

import android.util.Log;

import com.data.model.ApScanItem;
import com.data.model.DeviceItem;
import com.velraria.service.command.CommandUrls;
import com.player.common.logging.debug.DebugLog;
import com.galsaza.utils.ByteCodec;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.HttpHeaders;
import com.galsaza.view.pagesmsccontent.easylink.core.link.protocol.AesCipher;

import config.AppConfig;

public class DeviceConnector {

    public static void connectApWithHide(
            DeviceItem device,
            String ssid,
            String password,
            NoOpCallback callback
    ) {
        String ssidHex = ByteCodec.bytesToHex(ssid.getBytes());
        String passHex = "";
        String command = "";
        // With an empty password only the SSID is sent; otherwise the hex password is appended
        // after a ':' separator.
        if (StringUtils.isEmpty(password)) {
            command = CommandUrls.hiddenApCommandPrefix(device) + ssidHex;
        } else {
            passHex = ByteCodec.bytesToHex(password.getBytes());
            command = CommandUrls.hiddenApCommandPrefix(device) + ssidHex + ":" + passHex;
        }

        HttpClient client = HttpClient.forDevice(device);
        // the password part is masked in the log
        String loggedCommand = StringUtils.isEmpty(passHex) ? command
                : command.substring(0, command.length() - passHex.length()) + "***";
        Log.i("MUZO-UI", "connectAp connectApWithHide:" + loggedCommand);
        client.get(HttpHeaders.defaultHeaders(), command, callback);
    }

    // connect to a new AP
    public static void wlanConnectAp(
            boolean aesEnabled,
            DeviceItem device,
            ApScanItem apScanItem,
            String password,
            HttpClient.ResponseCallback callback
    ) {

        // The scanned ssid is used exactly as stored and is not hex-encoded here, unlike in
        // connectApWithHide.
        String ssidHex = apScanItem.ssid;
        String channel = "" + apScanItem.channel;
        String encryption = apScanItem.encryption;
        String aes = "NONE";
        String auth = "OPEN";
        String passwordEnc = "";

        // Open networks keep auth OPEN, encry NONE and an empty pwd. Any other value sends the
        // scanned auth and encryption strings with the encoded password. A null encryption throws
        // on this equals call.
        if (!encryption.equals("NONE")) {
            if (AppConfig.aesConnectSupported && aesEnabled) {
                try {
                    // AES-128 needs a 16-byte key: the same placeholder as the BLE frame's (CommandUtils).
                    String str = AesCipher.getInstance().encrypt(password, "ascii", "YOUR_AES_KEY_16B", "0000000000000000");
                    // Line breaks are removed from the cipher text before hex encoding, so the
                    // command stays on one line.
                    password = str.replace("\n", "");
                } catch (Exception localException) {
                    // After a failed encryption only a log line is written, and the unencrypted
                    // password goes on to be hex-encoded.
                    DebugLog.logDebug("DIRECT-LINK", "AES encrypt is FAILED!");
                }
                passwordEnc = ByteCodec.bytesToHex(password.getBytes());
            } else {
                passwordEnc = ByteCodec.bytesToHex(password.getBytes());
            }
            aes = apScanItem.encryption;
            auth = apScanItem.auth;
        }

        // AES variant of the command when enabled
        String command = "wlanConnectApEx:ssid=" + ssidHex + ":ch=" + channel + ":auth=" + auth + ":encry=" + aes + ":pwd=" + passwordEnc + ":chext=" + "1";
        if (AppConfig.aesConnectSupported && aesEnabled) {
            // The fields are the same as in the plain command; only the command name tells the
            // device which form pwd takes.
            command = "wlanConnectApExAES:ssid=" + ssidHex + ":ch=" + channel + ":auth=" + auth + ":encry=" + aes + ":pwd=" + passwordEnc + ":chext=" + "1";
        }

        String uriTemplate = "http://" + device.ip + "/httpapi.asp?command=" + command;
        // the password part is masked in the log
        DebugLog.logInfo("DIRECT-LINK", "command: " + uriTemplate.replace(":pwd=" + passwordEnc + ":chext=", ":pwd=***:chext="));
        HttpClient client = HttpClient.forDevice(device);
        // The wrapper forwards success and failure unchanged and allows callback to be null.
        client.get(HttpClient.toSecureUrl(device, uriTemplate), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object body) {
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    public static void getConnectState(DeviceItem device, final HttpClient.ResponseCallback callback) {
        // A null device ends the call without invoking the callback.
        if (device == null) {
            return;
        }

        // toSecureUrl runs on the %s template first; String.format fills in the IP afterwards.
        String uriTemplate = HttpClient.toSecureUrl(device, "http://%s/httpapi.asp?command=wlanGetConnectState");
        String uri = String.format(uriTemplate, device.ip);
        HttpClient client = HttpClient.forDevice(device);
        client.get(uri, new HttpClient.ResponseCallback() {

            @Override
            public void onSuccess(Object body) {
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
}
