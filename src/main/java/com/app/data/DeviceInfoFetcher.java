/*
 * Asks a device's HTTP API for its status or for the Wi-Fi access points it can see, and parses
 * the replies into DeviceProperty or ApScanItem objects. Every method sends an asynchronous GET
 * and handles the answer in an anonymous ResponseCallback. An empty body, or a status reply that
 * fails to parse, is passed to that wrapper's own onFailure, which forwards it to the caller's
 * onError. The three status methods differ only in how the URL is built and which HTTP client they
 * use. The access-point method also repairs a cut-off JSON reply before parsing it.
 */
package com.app.data;

import android.util.Log;

import com.data.model.ApScanItem;
import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.CertHttpClientSingleton;
import com.galsaza.utils.http.DefaultHttpClient;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoFetcher {

    /**
     * Receives the raw reply text together with the parsed DeviceProperty, or the error that
     * stopped the request or the parsing.
     */
    public interface StatusCallback {
        void onStatus(String rawData, DeviceProperty status);

        void onError(Throwable error);
    }

    /**
     * otherDevItem is optional. When it is given, its IP is appended as an ":ip:" argument to
     * getStatusEx; when it is null, the plain command is sent.
     */
    public static void fetchStatusWithPeer(DeviceItem device, DeviceItem otherDevItem, final StatusCallback callback) {
        HttpClient httpClient = HttpClient.forDevice(device);
        String deviceIP = device.ip;
        StringBuffer sb = new StringBuffer();
        if (otherDevItem != null) {
            sb.append("http://" + deviceIP + "/httpapi.asp?command=getStatusEx:ip:" + otherDevItem.ip);
        } else {
            sb.append("http://" + deviceIP + "/httpapi.asp?command=getStatusEx");
        }
        Log.v("DeviceProperty", "url==>" + sb.toString());
        httpClient.get(HttpClient.toSecureUrl(device, sb.toString()), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object body) {
                // With no callback, the reply is not parsed at all.
                if (callback == null) {
                    return;
                }

                // The body is cast to HttpResponse outside any try, so a body of another type
                // throws ClassCastException here instead of reaching onError.
                String content = ((HttpResponse) body).text;

                if (StringUtils.isEmpty(content)) {
                    // Goes through this wrapper's own onFailure, so an empty reply reaches the
                    // caller as onError with an "empty response" exception.
                    this.onFailure(new Exception("empty response"));
                    return;
                }
                try {
                    DeviceProperty status = DeviceProperty.fromJson(content);
                    if (callback != null) {
                        callback.onStatus(content, status);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Both a parse failure and an exception thrown inside the caller's onStatus
                    // end up here, so a throwing onStatus leads to onError as well.
                    this.onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }


    /**
     * Receives the text that was actually parsed, which may be the repaired version, together with
     * every entry that parsed successfully.
     */
    public interface ApListCallback {
        void onApList(String rawData, final List<ApScanItem> items);

        void onError(Throwable error);
    }

    public static void fetchApList(
            final DeviceItem device,
            final ApListCallback callback
    ) {

        HttpClient httpClient = HttpClient.forDevice(device);
        String deviceIP = device.ip;

        String url = "http://" + deviceIP + "/httpapi.asp?command=wlanGetApListEx";
        httpClient.get(HttpClient.toSecureUrl(device, url), new HttpClient.ResponseCallback() {

            @Override
            public void onSuccess(Object body) {
                // There is no early return for a null callback, so the reply is always parsed; the
                // null check comes only at the end.
                String content = ((HttpResponse) body).text;

                if (StringUtils.isEmpty(content)) {
                    this.onFailure(new Exception("empty response"));
                    return;
                }

                String dataStr = content != null ? content : "";
                try {
                    // This parse only tests whether the text is valid JSON. Its result is
                    // discarded, and a failure triggers the repair below.
                    new JSONObject(dataStr);
                } catch (Exception e) {
                    e.printStackTrace();

                    // cut a truncated list back to its last complete entry
                    if (dataStr.lastIndexOf("},") != -1) {
                        // For a reply cut off as {"aplist":[{A},{B},{"ssid", the last "}," follows
                        // B. Keeping up to and including that '}' and appending "]}" gives
                        // {"aplist":[{A},{B}]}. If the text has no "}," it is left unchanged.
                        int loc = dataStr.lastIndexOf("},");
                        String reShaped = dataStr.substring(0, loc + 1) + "]}";
                        dataStr = reShaped;
                    }
                }

                List<ApScanItem> items = new ArrayList<>();
                try {
                    // If the text still fails to parse or has no aplist, the outer catch logs the
                    // error and the callback gets an empty list along with the text.
                    JSONObject jobj = new JSONObject(dataStr);
                    JSONArray jarray = jobj.getJSONArray("aplist");
                    for (int i = 0; i < jarray.length(); i++) {
                        // Each entry has its own try, so a malformed entry is dropped while the
                        // others are kept. A missing key leaves that field at its default value.
                        try {
                            JSONObject item = jarray.getJSONObject(i);
                            ApScanItem obj = new ApScanItem();
                            if (item.has("auth")) {
                                obj.auth = item.getString("auth");
                            }
                            if (item.has("bssid")) {
                                obj.bssid = item.getString("bssid");
                            }
                            if (item.has("channel")) {
                                obj.channel = item.getInt("channel");
                            }
                            if (item.has("encry")) {
                                obj.encryption = item.getString("encry");
                            }
                            if (item.has("rssi")) {
                                obj.rssi = item.getInt("rssi");
                            }
                            if (item.has("ssid")) {
                                obj.ssid = item.getString("ssid");
                            }
                            if (item.has("extch")) {
                                obj.extChannel = item.getInt("extch");
                            }
                            items.add(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (callback != null) {
                    // This call happens even when nothing parsed, so an empty list can mean either
                    // that no access points were seen or that the reply could not be read.
                    callback.onApList(dataStr, items);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Follows the same flow as fetchStatusWithPeer without the peer argument, except that the
     * reply is parsed even when there is no callback.
     */
    public static void fetchStatus(DeviceItem device, final StatusCallback callback) {

        HttpClient httpClient = HttpClient.forDevice(device);
        String deviceIP = device.ip;
        httpClient.get(HttpClient.toSecureUrl(device, "http://" + deviceIP + "/httpapi.asp?command=getStatusEx"), new HttpClient.ResponseCallback() {

            @Override
            public void onSuccess(Object body) {

                String content = ((HttpResponse) body).text;

                if (StringUtils.isEmpty(content)) {
                    this.onFailure(new Exception("empty response"));
                    return;
                }
                try {
                    DeviceProperty status = DeviceProperty.fromJson(content);
                    if (callback != null) {
                        callback.onStatus(content, status);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }


    // 通过ip获取设备状态
    public static void fetchStatusByHost(String deviceIP, boolean secure,
                                         final StatusCallback callback) {

        // Only a host string is available, with no DeviceItem, so the secure flag picks the
        // client: the certificate-based singleton for true, the default one for false.
        HttpClient httpClient = secure ? CertHttpClientSingleton.getInstance() : DefaultHttpClient.getInstance();


        String prefix = "http://";
        if (secure) {
            prefix = "https://";
        }
        String url = prefix + deviceIP + "/httpapi.asp?command=getStatusEx";
        Log.v("DeviceProperty", "url==>" + url);
        httpClient.get(url, new HttpClient.ResponseCallback() {

            @Override
            public void onSuccess(Object body) {

                String content = ((HttpResponse) body).text;

                if (StringUtils.isEmpty(content)) {
                    this.onFailure(new Exception("empty response"));
                    return;
                }

                try {
                    DeviceProperty status = DeviceProperty.fromJson(content);
                    if (callback != null) {
                        callback.onStatus(content, status);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                // Every failure is logged here, including the empty-reply and parse failures sent
                // from onSuccess.
                Log.v("DeviceProperty", "DeviceProperty==>failure==>" + error);
                if (callback != null) {
                    callback.onError(error);
                }

            }
        });
    }
}
