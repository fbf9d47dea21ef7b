/*
 * Lazily creates one shared HttpClient with the default OkHttpClient, synchronized so concurrent
 * first calls share one instance.
 */
package com.galsaza.utils.http;

public class DefaultHttpClient extends HttpClient {
    private static DefaultHttpClient instance;

    private DefaultHttpClient() {

    }

    public static synchronized DefaultHttpClient getInstance() {
        if (instance == null) {
            instance = new DefaultHttpClient();
        }
        return instance;
    }
}
