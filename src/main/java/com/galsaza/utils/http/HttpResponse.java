/*
 * Holds a reply body as raw bytes and as default-charset text.
 */
package com.galsaza.utils.http;

public class HttpResponse {

    public byte[] data;

    public String text = "";
}
