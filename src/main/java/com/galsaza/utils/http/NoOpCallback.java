/*
 * Callback that ignores both success and failure, for requests whose result is not needed.
 */
package com.galsaza.utils.http;

public class NoOpCallback extends HttpClient.ResponseCallback {
    @Override
    public void onSuccess(Object response) {

    }

    @Override
    public void onFailure(Exception e) {

    }
}
