/*
 * Fetches a model-specific configuration file and reads or sets a device's light mode. Every
 * request goes through HttpClient.forDevice and HttpClient.toSecureUrl. Each anonymous callback
 * only forwards success or failure to the caller's callback, which may be null.
 */
package com.app.data;

import com.data.model.DeviceItem;
import config.AppConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.HttpClient;

public class LightControlApi {

    public static void fetchModelConfig(HttpClient.ResponseCallback callback) {
        HttpClient client = HttpClient.forDevice(WAApplication.instance.currentDevice);
        String currentJsonURL = "";
        // Model matching is a case-insensitive substring test, with Portable checked before Astra,
        // so a model "PORTABLE ASTRA" gets portable_us.txt and any other model gets home_us.txt.
        // currentDevice and its model must be non-null here.
        if (WAApplication.instance.currentDevice.model.toUpperCase().contains("Portable".toUpperCase())) {
            currentJsonURL = AppConfig.releaseNoteServer + "/config/portable_us.txt";
        } else if (WAApplication.instance.currentDevice.model.toUpperCase().contains("Astra".toUpperCase())) {
            //Astra
            currentJsonURL = AppConfig.releaseNoteServer + "/config/astra_us.txt";
        } else {
            //home
            currentJsonURL = AppConfig.releaseNoteServer + "/config/home_us.txt";
        }
        // The config URL is on AppConfig.releaseNoteServer rather than on the device, but the
        // client and the secure-URL conversion still come from the current device.
        client.get(HttpClient.toSecureUrl(WAApplication.instance.currentDevice, currentJsonURL), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        });
    }

    public static void getLightMode(DeviceItem item, HttpClient.ResponseCallback callback) {
        // The raw reply object is passed on unchanged; parsing is left to the caller's callback.
        HttpClient.forDevice(item).get(
                HttpClient.toSecureUrl(item, String.format("http://%s/httpapi.asp?command=HarmanLightCtrlGet", item.ip))
                , new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        if (callback != null) {
                            callback.onFailure(exception);
                        }
                    }
                }
        );
    }

    public static void setLightMode(DeviceItem item,
                                    int value,
                                    HttpClient.ResponseCallback callback
    ) {
        // The MODE placeholder is replaced with the decimal value after toSecureUrl, across the
        // whole returned URL; value 2 gives command=HarmanLightCtrlSet:2.
        HttpClient.forDevice(item).get(
                HttpClient.toSecureUrl(item,
                        String.format("http://%s/httpapi.asp?command=HarmanLightCtrlSet:MODE", item.ip)
                ).replace("MODE", value + "")
                , new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        if (callback != null) {
                            callback.onFailure(exception);
                        }
                    }
                }
        );

    }
}
