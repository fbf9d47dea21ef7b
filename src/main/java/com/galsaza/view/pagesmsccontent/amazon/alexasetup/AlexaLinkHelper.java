/*
 * Fetches a device's Alexa profile and passes it to a ResultCallback only if the fields its
 * firmware requires are filled in. linkDevice chooses the request: fetchDeviceInfo when the config
 * flag is on and isNewFirmware passes, otherwise fetchProfile. Both response handlers drop null or
 * non-AppSettings results, run validateItem, and hand the same object to onSuccess; transport
 * failures go straight to onError. A result that fails validation ends the request with neither
 * callback method called, so callers must not wait for a reply in that case.
 */
package com.galsaza.view.pagesmsccontent.amazon.alexasetup;

import android.text.TextUtils;
import android.util.Log;

import config.AppConfig;

import com.h.alexa.AlexaApi;
import com.h.callback.VersionNormalizer;
import com.data.model.DeviceItem;
import com.app.data.settings.AppSettings;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.NoOpCallback;

public class AlexaLinkHelper {
    private static final String ALEXA_TAG = "AMAZON_ALEXA";

    /**
     * Receiver for linkDevice; per request at most one of its methods runs, and none when the
     * response is empty or incomplete.
     */
    public static abstract class ResultCallback {
        public abstract void onSuccess(AppSettings result);
        public abstract void onError(Exception error);
    }

    public static void linkDevice(DeviceItem deviceItem, ResultCallback callback) {
        boolean newFirmware = isNewFirmware(deviceItem);
        if (AppConfig.useNewAlexaProfileApi && newFirmware) {
            requestValidatedItem(deviceItem, callback);
        } else {
            requestItemLegacy(deviceItem, callback);
        }
    }

    /**
     * Used when the new API flag is off or the Alexa version is too old; unlike
     * requestValidatedItem it does not check for a null device or callback first.
     */
    private static void requestItemLegacy(final DeviceItem device, final ResultCallback callback) {
        AlexaApi.fetchProfile(device, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if(result == null){
                    return;
                }
                if(!(result instanceof AppSettings)){
                    return;
                }
                AppSettings tmpData = (AppSettings) result;
                if (tmpData == null) {
                    return;
                }
                AppSettings handledResult = validateItem(device, tmpData);
                if (handledResult == null) {
                    return;
                }
                callback.onSuccess(handledResult);
            }

            @Override
            public void onFailure(Exception error) {
                callback.onError(error);
            }
        });
    }

    /**
     * A null device or callback ends the call before any request is sent, so nothing is reported
     * back.
     */
    private static void requestValidatedItem(final DeviceItem device, final ResultCallback callback) {
        if (device == null || callback == null) {
            return;
        }
        AlexaApi.fetchDeviceInfo(device, new NoOpCallback() {
            @Override
            public void onSuccess(Object result) {
                if(result == null){
                    return;
                }
                if(!(result instanceof AppSettings)){
                    return;
                }
                AppSettings tmpData = (AppSettings) result;
                if (tmpData == null) {
                    return;
                }
                AppSettings handledResult = validateItem(device, tmpData);
                if (handledResult == null) {
                    return;
                }
                callback.onSuccess(handledResult);
            }

            @Override
            public void onFailure(Exception error) {
                callback.onError(error);
            }
        });
    }

    /**
     * After lowercasing and removing the prefix given in the code, the third dot-separated part is
     * read as the build number. Example: a remainder of '4.2.5800' splits into three parts, and
     * 5800 >= 5725 gives true. A remainder with two or four parts leaves strVer empty and gives
     * false. Requires item and item.status to be non-null.
     */
    private static boolean isFirmwareAtLeast5725(DeviceItem item) {
        String normalizedVersion = VersionNormalizer.normalizeVersion(item.status.firmware).toLowerCase();
        String version = normalizedVersion.replace("linkplay.","");
        String strVer = "";
        if (!StringUtils.isEmpty(version)) {
            String[] arr = version.split("\\.");
            if (arr.length == 3) {
                strVer = arr[2];
            }
        }
        return !(StringUtils.isEmpty(strVer) || Integer.parseInt(strVer) < 5725);
    }

    /**
     * Reads alexaVersion as a decimal integer and compares it with a fixed threshold; a null
     * device, null status or empty version counts as old firmware.
     */
    public static boolean isNewFirmware(DeviceItem deviceItem) {
        if ((deviceItem != null) && (deviceItem.status != null) && !StringUtils.isEmpty(deviceItem.status.alexaVersion)) {
            return Integer.parseInt(deviceItem.status.alexaVersion) >= 20180604;
        }
        return false;
    }

    /**
     * Returns the item unchanged when it is complete, or null when a required field is empty. With
     * allowProfileWithoutClientInfo on and firmware build 5725 or later, only userName and
     * serverUrl are required; otherwise token and accountId are required too. The log names only
     * the first empty field in the order the fields are checked.
     */
    private static AppSettings validateItem(DeviceItem deviceItem, AppSettings item) {
        boolean isUrlRevealed = isFirmwareAtLeast5725(deviceItem);
        if (AppConfig.allowProfileWithoutClientInfo && isUrlRevealed) {
            if (TextUtils.isEmpty(item.userName) || TextUtils.isEmpty(item.serverUrl)) {
                if (TextUtils.isEmpty(item.userName)) {
                    Log.i(ALEXA_TAG, "设备联网状态:isEmpty(item.name)");
                } else if (TextUtils.isEmpty(item.serverUrl)) {
                    Log.i(ALEXA_TAG, "设备联网状态:isEmpty(item.url)");
                }
                return null;
            }
        } else {
            if (TextUtils.isEmpty(item.userName)
                || TextUtils.isEmpty(item.token)
                || TextUtils.isEmpty(item.accountId)
                || TextUtils.isEmpty(item.serverUrl))
            {
                if (TextUtils.isEmpty(item.userName)) {
                    Log.i(ALEXA_TAG, "设备联网状态:isEmpty(item.name)");
                } else if (TextUtils.isEmpty(item.token)) {
                    Log.i(ALEXA_TAG, "设备联网状态:isEmpty(item.client_id)");
                } else if (TextUtils.isEmpty(item.accountId)) {
                    Log.i(ALEXA_TAG, "设备联网状态:isEmpty(item.client_secert)");
                } else {
                    Log.i(ALEXA_TAG, "设备联网状态:isEmpty(item.url)");
                }
                return null;
            }
        }
        return item;
    }
}
