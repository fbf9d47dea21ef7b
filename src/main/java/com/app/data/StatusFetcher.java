/*
 * Sends a getStatusEx request to a host address and only logs the result: the reply text on
 * success or the error message on failure. The secure flag chooses both the HTTP client and the
 * URL. The StatusListener argument has no methods, so nothing is reported back to it.
 */
package com.app.data;

import com.velraria.service.command.CommandUrls;
import com.player.common.logging.debug.DebugLog;
import com.galsaza.utils.http.CertHttpClientSingleton;
import com.galsaza.utils.http.DefaultHttpClient;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.HttpHeaders;

public class StatusFetcher {

    public interface StatusListener {

    }

    public static void getStatusEx(final String host, boolean secure, final StatusListener callback) {

        DebugLog.logInfo("MUZO-UI", host + " getStatusEx " + host);

        HttpClient client = secure ? CertHttpClientSingleton.getInstance() : DefaultHttpClient.getInstance();
        String url = CommandUrls.statusUrl(host, secure);
        client.get(HttpHeaders.defaultHeaders(), url, new NoOpCallback() {

            @Override
            public void onSuccess(Object body) {
                // The NoOpCallback base behavior runs first, before the null check and the
                // logging.
                super.onSuccess(body);

                // A null body is passed to this wrapper's onFailure, so it is logged as a failure
                // with the message "err".
                if (body == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse response = (HttpResponse) body;

                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                DebugLog.logInfo("MUZO-UI", host + "Security(" + secure + ") getStatusEx onSuccess-content: " + response.text);
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);

                DebugLog.logInfo("MUZO-UI", host + "Security(" + secure + ") getStatusEx onFailure: " + error.getMessage());
            }
        });
    }

}
