/*
 * AsyncHttpResponseHandler adapter that turns a successful response body into a String with the
 * platform charset and forwards failures as the Throwable alone, for subclasses overriding
 * onSuccessText and onFailureError.
 */
package com.h.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class TextResponseHandler extends AsyncHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onFailureError(error);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		onSuccessText(new String(responseBody));
	}

	public void onSuccessText(String response) {

	}

	public void onFailureError(Throwable error) {

	}
}
