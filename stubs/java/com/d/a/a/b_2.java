/*
 * Stands in for com.d.a.a.b_2, an obfuscated copy of the async HTTP library's response handler
 * (AsyncHttpResponseHandler), under the name the app extends (com.h.http.TextResponseHandler).
 * Nothing in the app sends a request through it; callers invoke the handler's own methods.
 */
package com.d.a.a;

import org.apache.http.Header;

/**
 * Response handler with a failure and a success callback.
 */
public abstract class b_2 {

    /** Failure: status, headers, body and the error. */
    public abstract void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    /** Success: status, headers and body. */
    public abstract void a(int statusCode, Header[] headers, byte[] responseBody);
}
