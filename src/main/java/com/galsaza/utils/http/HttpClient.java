/*
 * Sends asynchronous GET and form POST requests through OkHttp and delivers results on the Android
 * main thread. The public get and post methods build a Request, enqueue it on the shared client,
 * and route OkHttp's background callbacks through notifyFailure or notifyResponse. notifyResponse
 * reads the body into an HttpResponse, and both notify methods post the callback through
 * mainHandler. Static helpers choose http or https per device from its security string or
 * AppConfig.forceHttps. forDevice returns the certificate singleton for secure devices and the
 * default singleton otherwise.
 */
package com.galsaza.utils.http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.data.model.DeviceItem;
import com.galsaza.utils.StringUtils;

import config.AppConfig;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    protected HttpClient() {
        MediaType.parse("application/json; charset=utf-8");
        MediaType.parse("application/octet-stream");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read 30 s, write 10 s, connect 15 s; subclasses may replace client after this
        // constructor runs.
        builder.readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .connectTimeout(15L, TimeUnit.SECONDS);
        this.client = builder.build();
        // Bound to the main looper so every callback runs on the UI thread, whichever thread
        // OkHttp finishes on.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    private Handler mainHandler;
    protected OkHttpClient client;

    /**
     * A null callback is allowed: the Runnable is still posted and simply does nothing.
     */
    private void notifyFailure(final HttpClient.ResponseCallback callback, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onFailure(e);
            }
        });
    }

    private void notifySuccess(final HttpClient.ResponseCallback callback, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(data);
            }
        });
    }

    /** Hands the read response to onSuccess, or a body that could not be read to onFailure. */
    private void notifyResponse(final HttpClient.ResponseCallback callback, Response response) {
        HttpResponse hr = this.parseResponse(response);
        if (hr == null) {
            this.notifyFailure(callback, new IOException("failed to read response body"));
            return;
        }
        this.notifySuccess(callback, hr);
    }

    /**
     * addHeader keeps duplicate names as separate headers, and a null list sends none. builder.url
     * throws IllegalArgumentException for a malformed URL, which escapes to the caller instead of
     * reaching the callback.
     */
    private Request buildRequest(String url, List<HttpClient.NameValue> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpClient.NameValue h : headers) {

                builder.addHeader(h.name, h.value);
            }
        }

        builder.url(url);
        return builder.build();
    }

    private void doGetWithHeaders(List<HttpClient.NameValue> headers
            , String url, final HttpClient.ResponseCallback callback) {

        Request request = this.buildRequest(url, headers);
        if (request == null) {
            this.notifyFailure(callback,
                    new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);
        if (call == null) {
            this.notifyFailure(callback,
                    new Exception("okhttp call is nullponter")
            );
            return;
        }
        // Completion arrives on an OkHttp worker thread, and both paths move to the main thread
        // through the notify methods.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpClient.this.notifyFailure(callback, e);

            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpClient.this.notifyResponse(callback, response);
            }
        });
    }

    /**
     * The body is sent as application/x-www-form-urlencoded, and a null body list still posts an
     * empty form, so the method is POST either way.
     */
    private Request buildRequestWithBody(
            String url
            , List<HttpClient.NameValue> headers
            , List<HttpClient.NameValue> body) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpClient.NameValue h : headers
            ) {
                builder.addHeader(h.name, h.value);
            }
        }
        FormBody.Builder bbuilder = new FormBody.Builder();

        if (body != null) {
            for (HttpClient.NameValue n : body
            ) {
                bbuilder.add(n.name, n.value);
            }
        }
        FormBody fb = bbuilder.build();
        builder.url(url);
        builder.post(fb);

        return builder.build();
    }

    private void doPost(
            String url
            , final HttpClient.ResponseCallback callback
            , List<HttpClient.NameValue> headers
            , List<HttpClient.NameValue> body

    ) {

        Request req = this.buildRequestWithBody(url, headers, body);

        if (req == null) {
            this.notifyFailure(callback,
                    new Exception("okhttp Request is nullponter")
            );
            return;
        }
        Call call_cert = client.newCall(req);

        if (call_cert == null) {
            this.notifyFailure(callback,
                    new Exception("okhttp Call is nullponter")
            );
            return;
        }
        call_cert.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpClient.this.notifyFailure(callback,
                        e);

            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpClient.this.notifyResponse(callback, response);
            }

        });
    }

    /**
     * Same flow as doGetWithHeaders, but with no headers.
     */
    private void doGet(
            String url
            , final HttpClient.ResponseCallback callback
    ) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        if (request == null) {
            this.notifyFailure(callback,
                    new Exception("okhttp Request is nullponter")
            );
            return;
        }

        Call call_cert = client.newCall(request);
        if (call_cert == null) {
            this.notifyFailure(callback,
                    new Exception("okhttp call is nullponter")
            );
            return;
        }

        call_cert.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpClient.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpClient.this.notifyResponse(callback, response);
            }
        });
    }

    /**
     * Any HTTP status counts as a response because the status code is not checked, so a 404 body
     * still reaches onSuccess. An IOException while reading gives null, which notifyResponse turns
     * into onFailure.
     */
    private HttpResponse parseResponse(Response response) {
        if (response == null) {
            return null;
        }
        HttpResponse hr = new HttpResponse();

        try {
            try {
                hr.data = response.body().bytes();
                // Text is decoded with the platform default charset, while data keeps the raw
                // bytes for binary replies.
                hr.text = new String(hr.data);
                response.close();
            } catch (IOException e1) {
                return null;

            }
        } catch (Throwable ignored) {
        }

        // Other errors are swallowed by the outer catch, so hr is returned with data possibly null
        // and text at its default.
        return hr;
    }

    public void get(String url, HttpClient.ResponseCallback callback) {
        this.doGet(url, callback);

    }

    public void get(List<HttpClient.NameValue> headers
            , String url, HttpClient.ResponseCallback callback) {

        this.doGetWithHeaders(headers, url, callback);
    }

    public void post(
            String url
            , HttpClient.ResponseCallback callback
            , List<HttpClient.NameValue> headers
            , List<HttpClient.NameValue> body
    ) {
        this.doPost(url, callback, headers, body);


    }

    /**
     * One header or form field, whose fields are package-private and stay null with the
     * no-argument constructor.
     */
    public static class NameValue {
        String name;
        String value;

        public NameValue() {
        }

        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * AppConfig.forceHttps makes this and isHttp2Protocol true for any protocol string, null
     * included.
     */
    private static boolean isHttpsProtocol(String protocol) {
        return "http_s".equals(protocol) || AppConfig.forceHttps;
    }

    private static boolean isHttp2Protocol(String protocol) {
        return "https/2.0".equals(protocol) || AppConfig.forceHttps;
    }

    public static String toSecureUrl(DeviceItem device, String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        if (device != null && isSecureProtocol(device.status.security)) {
            url = url.replace("http://", "https://");
        }
        return url;
    }

    public static boolean isSecureProtocol(String protocol) {
        return isHttpsProtocol(protocol) || isHttp2Protocol(protocol);
    }

    public static String buildBaseUrl(DeviceItem device) {
        if (isSecureProtocol(device.status.security)) {
            return "https://" + device.ip + "/httpapi.asp?command=";
        }
        return "http://" + device.ip + "/httpapi.asp?command=";
    }

    /**
     * Both results are process-wide singletons, so callers share their connection pools and
     * timeouts.
     */
    public static HttpClient forDevice(DeviceItem device) {
        if (isSecureProtocol(device.status.security)) {
            return CertHttpClientSingleton.getInstance();
        }
        return DefaultHttpClient.getInstance();
    }

    /**
     * T is unchecked, and this client always passes an HttpResponse to onSuccess, so T should be
     * HttpResponse or Object.
     */
    public abstract static class ResponseCallback<T> {
        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }

}
