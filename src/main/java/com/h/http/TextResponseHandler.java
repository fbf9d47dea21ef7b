package com.h.http;

import com.d.a.a.b_2;

import org.apache.http.Header;

public class TextResponseHandler extends b_2 {
	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Only the error is forwarded; the status, headers and body are dropped.
		onFailureError(error);
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody) {
		// The body is decoded with the platform default charset, and a null body throws here.
		onSuccessText(new String(responseBody));
	}

	public void onSuccessText(String response) {

	}

	public void onFailureError(Throwable error) {

	}
}
