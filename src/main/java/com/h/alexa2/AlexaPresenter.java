/*
 * Checks whether a speaker is logged in to Alexa and, if not, loads its Alexa profile, reporting
 * results through AlexaCallback. checkUserInfo is the entry point: it sends a command through the
 * device's DlnaPlayerController and reads the login state from the reply. A logged-out state
 * leads, when AppConfig.alexaEnabled is set, to fetchProfileForDevice, which chooses between two
 * HTTP commands by firmware. Both HTTP paths fill a fresh AppSettings with the device password,
 * hand the text to AlexaApi.parseProfile, and end in onProfileLoaded or onError. The callback may
 * be null, in which case results are dropped.
 */
package com.h.alexa2;

import android.util.Log;

import config.AppConfig;

import com.h.alexa.AlexaApi;
import com.data.model.DeviceItem;
import com.app.data.settings.AlexaLoginResult;
import com.app.data.settings.AppSettings;
import com.galsaza.service.DlnaPlayerController;
import com.galsaza.service.PingThreadRegistry;
import com.galsaza.service.upnp.ControlInfoCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.view.pagesmsccontent.amazon.alexasetup.AlexaLinkHelper;
import com.galsaza.view.pagesmsccontent.easylink.core.link.protocol.AesCipher;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaPresenter {
    static final String TAG="ALEXA_PRESENTER";
    /**
     * Fetches the profile with the getAlexaProfile command and parses the response text as
     * returned, with no decryption.
     */
    public static void fetchAlexaProfile(final DeviceItem device, final AlexaCallback callback) {
        HttpClient.forDevice(device).get(HttpClient.toSecureUrl(device, String.format("http://%s/httpapi.asp?command=getAlexaProfile", device.ip)),new NoOpCallback() {
            @Override
            public void onSuccess(Object _response) {
                // A null response is routed to this callback's own onFailure, so the caller gets
                // onError with the message err.
                if (_response == null ){
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse response = (HttpResponse) _response;
                if (response == null) {
                    onFailure( new Exception("err"));
                    return;
                }

                AppSettings settings = new AppSettings();
                String decrypted = response.text;
                Log.i(TAG, " getAlexaProfile   onSuccess  : " + decrypted);
                // The device password is seeded into settings before parsing; a null parse result
                // is reported as onError, and a null callback drops the result.
                settings.password = device.status.psk;
                AppSettings appSettings = AlexaApi.parseProfile(settings,decrypted);

                if (callback == null)
                    return;

                if (appSettings != null)
                    callback.onProfileLoaded(appSettings);
                else
                    callback.onError(new Exception("getAlexaProfile parseAlexaProfile error"));
            }

            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "getAlexaProfile   onFailure  : " + e.getMessage());
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Same flow as fetchAlexaProfile but for the getAvsDevInfo command, whose response is
     * AES-decrypted before parsing.
     */
    public static void fetchAvsDevInfo(final DeviceItem device, final AlexaCallback callback) {
        HttpClient.forDevice(device).get(HttpClient.toSecureUrl(device, String.format("http://%s/httpapi.asp?command=getAvsDevInfo", device.ip)),  new NoOpCallback() {
            @Override
            public void onSuccess(Object _response) {
                if (_response == null ){
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse response = (HttpResponse) _response;
                if (response == null) {
                    onFailure( new Exception("err"));
                    return;
                }

                AppSettings settings = new AppSettings();
                String decrypted = "";
                String text = response.text;
                // The key is the first 16 characters of the device password; a shorter password
                // cannot be an AES key, so it is reported through onFailure.
                if (device != null && !StringUtils.isEmpty(device.status.psk) && device.status.psk.length() < 16) {
                    onFailure(new Exception("err"));
                    return;
                }
                // Passwords of 16 or more characters are cut to their first 16, e.g. a
                // 20-character password gives a 16-character key; with no device or no password
                // the key is the empty string.
                String key = (device == null|| StringUtils.isEmpty(device.status.psk))?"" : (device.status.psk.substring(0, 16));
                AesCipher cipher = AesCipher.getInstance();
                decrypted = cipher.decrypt(text, key);
                Log.i(TAG, "getAlexaProfileWithSafeWay   onSuccess  : " + decrypted);
                settings.password = device.status.psk;
                AppSettings appSettings = AlexaApi.parseProfile(settings,decrypted);

                if (callback == null)
                    return;

                if (appSettings != null)
                    callback.onProfileLoaded(appSettings);
                else
                    callback.onError(new Exception("getAlexaProfile parseAlexaProfile error"));
            }

            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "getAlexaProfile   onFailure  : " + e.getMessage());
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }


    //1. 检查登陆状态
    public static void checkUserInfo(final DeviceItem device, final AlexaCallback callback) {
        // A null device returns at once without any callback.
        if (device == null)
            return;

        // The controller for this device is found by uuid in PingThreadRegistry; without one the
        // check fails with onError before any command is sent.
        DlnaPlayerController c = PingThreadRegistry.getInstance().get(device.uuid);

        if (c == null) {
            if (callback != null)
                callback.onError(new Exception("dlna service is null"));

            return;
        }

        c.sendCommand("ALEXA" , new ControlInfoCallback() {
            @Override
            public void onSuccess(Map responseString) {
                // The reply map's Result entry holds JSON text whose msg field decides the branch:
                // login calls onLoggedIn, not login moves on to profile loading, and any other
                // value is an error.
                String result = responseString.get("Result").toString();
                Log.i(TAG, " getUserInfo  onSuccess: " + result);

                AlexaLoginResult loginResult = parseUserInfo(result);

                if ("login".equals(loginResult.status)) {
                    if (callback != null) {
                        callback.onLoggedIn();
                    }
                } else if ("not login".equals(loginResult.status)) {
                    fetchProfileIfEnabled(device,callback);
                } else {
                    if (callback != null)
                        callback.onError(new Exception("getUserInfo msg wrong"));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.i(TAG, "getUserInfo  onFailure: " + error.getLocalizedMessage());
                if (callback != null)
                    callback.onError(new Exception("Get User Info Failed."));
            }
        });
    }

    //2 检查是否支持Alexa
    private static void fetchProfileIfEnabled(DeviceItem device, AlexaCallback callback) {
        // When AppConfig.alexaEnabled is off, no callback method runs for a logged-out device.
        if (AppConfig.alexaEnabled) {
            fetchProfileForDevice(device,callback);
        }
    }

    private static void fetchProfileForDevice(DeviceItem device, AlexaCallback callback) {
        // Firmware that AlexaLinkHelper reports as new is asked with getAvsDevInfo, whose reply is
        // encrypted; older firmware is asked with getAlexaProfile.
        if (AlexaLinkHelper.isNewFirmware(device)) {
            fetchAvsDevInfo(device,callback);
        } else {
            fetchAlexaProfile(device,callback);
        }
    }


    /**
     * Reads msg from the JSON reply; a missing msg and unparseable text both yield not login, e.g.
     * {} leads to a profile fetch rather than an error.
     */
    private static AlexaLoginResult parseUserInfo(String result) {
        AlexaLoginResult loginResult = new AlexaLoginResult();
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("msg")) {
                loginResult.status = json.getString("msg");
            } else {
                loginResult.status = "not login";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loginResult.status = "not login";
        }
        return loginResult;
    }
}
