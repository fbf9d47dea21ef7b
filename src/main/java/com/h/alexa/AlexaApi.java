/*
 * Sends commands to a speaker's httpapi.asp endpoint over HTTP and turns the replies into settings
 * and login objects for the app's Alexa setup. Each device URL is built from deviceItem.ip and
 * passed through HttpClient.toSecureUrl, and the client comes from HttpClient.forDevice.
 * fetchProfile and fetchDeviceInfo (through parseProfile) fill an AppSettings with client id,
 * client secret and a server URL. exchangeAuthCode then reads those same fields to post an
 * authorization code to AppConfig.alexaTokenUrl, and setAccessToken hands tokens to the device.
 * fetchUserInfo goes over UPnP through a registered controller instead of HTTP.
 */
package com.h.alexa;

import android.util.Log;

import config.AppConfig;
import config.DisplayConfig;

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
import com.galsaza.view.pagesmsccontent.easylink.core.link.protocol.AesCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state between calls, so each request builds its own URL
 * and client.
 */
public class AlexaApi {

    /**
     * onError codes used in this class: -1001 token request failed, -1002 no access token in the
     * reply, -300 no UPnP controller, -301 UPnP command failed.
     */
    public interface LoginCallback {
        void onSuccess(AlexaLoginResult result);
        void onError(int errCode, Exception exception);
    }

    /**
     *
     获取设备的 AVS 配置信息（返回内容已加密）
     **/
    public static void fetchDeviceInfo(final DeviceItem deviceItem , final NoOpCallback callback) {
        // The command is joined into the format string, and the device IP fills the single %s
        // placeholder.
        String command = "getAvsDevInfo";
        String url = HttpClient.toSecureUrl(deviceItem, String.format("http://%s/httpapi.asp?command=" + command, deviceItem.ip));
        HttpClient client = HttpClient.forDevice(deviceItem);
        client.get(url, new NoOpCallback() {
            @Override
            public void onSuccess(Object o) {
                // A null reply goes to this callback's own onFailure, so it is logged and passed
                // to the caller like a transport error.
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse data = (HttpResponse) o;
                if (data == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppSettings vo = new AppSettings();
                String text = data.text;
                // 解密密钥为设备密码的前 16 位
                String key = "";
                // The key is the first 16 characters of psk, so a 19-character psk
                // "abcdefghijklmnopqrs" gives "abcdefghijklmnop". A psk shorter than 16 fails the
                // call. An empty psk skips both checks and decryption still runs.
                if (deviceItem != null && !StringUtils.isEmpty(deviceItem.status.psk)) {
                    if (deviceItem.status.psk.length() < 16) {
                        onFailure(new Exception("err"));
                        return;
                    }
                    key = deviceItem.status.psk.substring(0, 16);
                }
                AesCipher.getInstance();
                text = AesCipher.decrypt(text, key);

                Log.i("ALEXA", "getAlexaProfile   onSuccess");


                // Set before parsing, but parseProfile returns null when the decrypted text is not
                // JSON, and the caller's onSuccess then receives null.
                vo.password = deviceItem.status.psk;
                vo = parseProfile(vo, text);

                if (callback != null) callback.onSuccess(vo);


            }

            @Override
            public void onFailure(Exception error) {
                Log.i("ALEXA", "getAlexaProfile   onFailure  : " + error.getMessage());
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    /**
     *
     获取设备的 Alexa 配置信息
     **/
    public static void fetchProfile(final DeviceItem deviceItem , final HttpClient.ResponseCallback callback) {
        // Same parsing as parseProfile but on plain text with no decryption. A JSON error here
        // still reports success with a partly filled object instead of null.
        String command = "getAlexaProfile";
        String url = HttpClient.toSecureUrl(deviceItem, String.format("http://%s/httpapi.asp?command=" + command, deviceItem.ip));
        HttpClient client = HttpClient.forDevice(deviceItem);
        client.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse data = (HttpResponse) o;
                AppSettings vo = new AppSettings();
                String text = data.text;
                Log.i("AMAZON_ALEXA", "getAlexaProfile   onSuccess");

                vo.password = deviceItem.status.psk;
                // The replies "unknown command" and "Failed" are not errors here. The caller gets
                // an AppSettings holding only the password.
                if (text != null && (text.equals("unknown command") || text.equals("Failed"))) {

                } else {
                    try {
                        JSONObject obj = new JSONObject(text);

                        // All three keys must be present. Then name goes to userName, client_id to
                        // token and client_secret to accountId, the fields exchangeAuthCode later
                        // sends.
                        if (obj.has("name") && obj.has("client_id") && obj.has("client_secret")) {
                            vo.userName = obj.getString("name");
                            vo.token = obj.getString("client_id");
                            vo.accountId = obj.getString("client_secret");
                            applyProfileDefaults(vo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) callback.onSuccess(vo);
            }

            @Override
            public void onFailure(Exception error) {
                Log.i("AMAZON_ALEXA", "getAlexaProfile   onFailure  : " + error.getMessage());
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    /**
     *
     * 用授权码换取 ACCESS TOKEN 和 REFRESH TOKEN
     * @param code 授权码
     */
    public static synchronized void exchangeAuthCode(DeviceItem deviceItem,
                                                     AppSettings settings,
                                                     String code,
                                                     final LoginCallback callback) {
        // A null settings returns without calling the callback, so the caller hears nothing back.
        if (settings == null) {
            return;
        }
        String url = AppConfig.alexaTokenUrl;
        HttpClient client = HttpClient.forDevice(deviceItem);
        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Host", "api.amazon.com"));
        headers.add(new HttpClient.NameValue("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"));

        List<HttpClient.NameValue> body = new ArrayList<>();
        body.add(new HttpClient.NameValue("grant_type", "authorization_code"));
        body.add(new HttpClient.NameValue("code", code));
        // client_id and client_secret come from token and accountId as filled by fetchProfile or
        // parseProfile.
        body.add(new HttpClient.NameValue("client_id", settings.token));
        body.add(new HttpClient.NameValue("client_secret", settings.accountId));
        try {
            body.add(new HttpClient.NameValue("redirect_uri", URLDecoder.decode(settings.serverUrl, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The token URL also goes through toSecureUrl. The headers and form body follow the
        // callback as the last arguments.
        client.post(HttpClient.toSecureUrl(deviceItem, url), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse data = (HttpResponse) result;
                String text = data.text;
                AlexaLoginResult resultData = new AlexaLoginResult();

                try {
                    JSONObject obj = new JSONObject(text);
                    // tokenType is always the fixed text "access_token", whatever the reply's
                    // token_type holds.
                    resultData.tokenType = "access_token";
                    if (obj.has("access_token"))
                        resultData.accessToken = obj.getString("access_token");
                    if (obj.has("refresh_token"))
                        resultData.refreshToken = obj.getString("refresh_token");
                    if (obj.has("token_type"))
                        obj.getString("token_type");
                    if (obj.has("expires_in"))
                        obj.getString("expires_in");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply without an access token (an error JSON, or no JSON) fails the exchange,
                // so no empty tokens are sent on to the speaker.
                if (StringUtils.isEmpty(resultData.accessToken)) {
                    callback.onError(-1002, new Exception(text));
                } else {
                    callback.onSuccess(resultData);
                }

            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures are reported as -1001, apart from the -1002 case for a reply
                // that holds no token.
                if (callback != null) callback.onError(-1001, e);
            }
        }, headers, body);

    }


    /**
     * Passes the raw reply through without parsing.
     */
    public static void getLanguage(DeviceItem deviceItem, final HttpClient.ResponseCallback callback) {
        HttpClient client = HttpClient.forDevice(deviceItem);
        String command = "alexaGetLanguage";
        String url = HttpClient.toSecureUrl(deviceItem, String.format("http://%s/httpapi.asp?command=" + command, deviceItem.ip));
        client.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if (callback != null) callback.onSuccess(o);
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    public static void getEndpoint(DeviceItem deviceItem, final HttpClient.ResponseCallback callback) {
        HttpClient client = HttpClient.forDevice(deviceItem);
        // The endpoint host is fixed in the command, and only the device IP varies per call.
        String command = String.format("alexaEndPoint:%s", "latinum-us-west-2.amazon.com");
        String url = HttpClient.toSecureUrl(deviceItem, String.format("http://%s/httpapi.asp?command=" + command, deviceItem.ip));
        client.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if (callback != null) callback.onSuccess(o);
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    public static void setAccessToken(DeviceItem deviceItem, String accessToken, String refreshToken, final HttpClient.ResponseCallback callback) {
        // Builds setAmazonAccessToken:<access>:<refresh>, with both tokens placed into the command
        // text as given.
        String url = HttpClient.toSecureUrl(deviceItem, String.format("http://%s/httpapi.asp?command=setAmazonAccessToken:%s:%s", deviceItem.ip, accessToken, refreshToken));
        HttpClient client = HttpClient.forDevice(deviceItem);
        client.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if (callback != null) callback.onSuccess(o);
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    public static void setLanguage(DeviceItem deviceItem, String language, final HttpClient.ResponseCallback callback) {
        String url = HttpClient.toSecureUrl(deviceItem, String.format("http://%s/httpapi.asp?command=alexaSetLanguage:%s", deviceItem.ip, language));
        HttpClient client = HttpClient.forDevice(deviceItem);
        client.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if (callback != null) callback.onSuccess(o);
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    public static void setPrompt(DeviceItem deviceItem, int sw, final HttpClient.ResponseCallback callback) {
        // The int is formatted through %s, so sw = 1 gives "talksetPrompt:1".
        String command = String.format("talksetPrompt:%s", sw);
        String url = HttpClient.toSecureUrl(deviceItem, String.format("http://%s/httpapi.asp?command=" + command, deviceItem.ip));
        HttpClient client = HttpClient.forDevice(deviceItem);
        client.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if (callback != null) callback.onSuccess(o);
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    public static void logOut(DeviceItem deviceItem, final HttpClient.ResponseCallback callback) {
        String command = "alexaLogOut";
        String url = HttpClient.toSecureUrl(deviceItem, String.format("http://%s/httpapi.asp?command=" + command, deviceItem.ip));
        HttpClient client = HttpClient.forDevice(deviceItem);
        client.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if (callback != null) callback.onSuccess(o);
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    /**
     * Accepts a NoOpCallback but wraps it in a ResponseCallback that forwards both outcomes
     * unchanged.
     */
    public static void fetchAsrStatus(DeviceItem deviceItem, final NoOpCallback callback) {
        String command = "getAsrStatus";
        String url = HttpClient.toSecureUrl(deviceItem, String.format("http://%s/httpapi.asp?command=" + command, deviceItem.ip));
        HttpClient client = HttpClient.forDevice(deviceItem);
        client.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if (callback != null) callback.onSuccess(o);
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    public static void fetchUserInfo(DeviceItem deviceItem, String command, final LoginCallback callback) {
        // A null device returns without calling the callback.
        if (deviceItem == null) return;;
        // upnp 协议
        DlnaPlayerController mDev = PingThreadRegistry.getInstance().get(deviceItem.uuid);
        if (mDev == null) {
            if (callback != null) callback.onError(-300, new Exception("dlna service is null"));
            return;
        }

        mDev.sendCommand(command, new ControlInfoCallback() {
            @Override
            public void onSuccess(Map map) {
                // With no callback the reply is not read or parsed.
                if (callback == null) return;
                // Reads the "Result" entry of the UPnP reply map and turns it into a login status
                // through parseLoginResult.
                String data = map.get("Result").toString();
                Log.i("AMAZON_ALEXA", "getUserInfo  onSuccess: " + data);
                AlexaLoginResult result = parseLoginResult(data);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                Log.i("AMAZON_ALEXA", "getUserInfo  onFailure: " + error.getLocalizedMessage());
                // The original error is only logged. The caller gets -301 with a fixed message.
                if (callback != null) callback.onError(-301, new Exception("Get User Info Failed."));
            }
        });
    }

    /**
     * Returns the same vo after filling it. It returns vo unchanged for the sentinel replies or
     * when a key is missing, and returns null when the text is not valid JSON.
     */
    public static AppSettings parseProfile(AppSettings vo, String text) {
        if (text != null && (text.equals("unknown command") || text.equals("Failed"))) {

        } else {
            try {
                JSONObject obj = new JSONObject(text);
                if (obj.has("name") && obj.has("client_id") && obj.has("client_secret")) {
                    vo.userName = obj.getString("name");
                    vo.token = obj.getString("client_id");
                    vo.accountId = obj.getString("client_secret");
                    applyProfileDefaults(vo);
                }
            } catch (JSONException e) {
                vo = null;
                e.printStackTrace();
            }
        }
        return vo;
    }

    public static void applyProfileDefaults(AppSettings vo) {
        if (vo == null) return;

        // This serverUrl is what exchangeAuthCode decodes and sends as redirect_uri.
        vo.serverUrl = AppConfig.alexaProfileServerUrl;
        // In beta builds the name gets a suffix, so "Kitchen" becomes "Kitchen_BETA".
        if (DisplayConfig.beta) {
            vo.userName = vo.userName + "_BETA";
        }
    }

    /**
     * {"msg":"x"} gives status "x". JSON without msg, or text that is not JSON, gives "not login".
     * No token fields are read.
     */
    private static AlexaLoginResult parseLoginResult(String text) {
        AlexaLoginResult result = new AlexaLoginResult();
        try {
            JSONObject obj = new JSONObject(text);
            if (obj.has("msg")) {
                result.status = obj.getString("msg");
            } else result.status = "not login";
        } catch (JSONException e) {
            e.printStackTrace();
            result.status = "not login";
        }
        return result;
    }
}
