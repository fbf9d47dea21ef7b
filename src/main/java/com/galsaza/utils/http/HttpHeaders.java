/*
 * Builds a fresh header list on each call: a JSON accept type, the current language tag and a
 * redirect flag.
 */
package com.galsaza.utils.http;

import com.galsaza.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class HttpHeaders {
    public static List<HttpClient.NameValue> defaultHeaders() {
        List<HttpClient.NameValue> headers = new ArrayList<>();
        // This name is sent as written, as an ordinary request header.
        headers.add(new HttpClient.NameValue
                ("http.protocol.allow-circular-redirects", "false"));
        headers.add(new HttpClient.NameValue("Accept", "application/json"));
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleUtils.getLanguageTag()));
        return headers;
    }
}
