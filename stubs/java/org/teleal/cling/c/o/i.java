/*
 * Stands in for the missing UPnP library type i, the library's UpnpResponse: the status code and
 * message of an HTTP response from a device.
 */
package org.teleal.cling.c.o;

public class i {
    private final int code;
    private final String message;

    public i(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
