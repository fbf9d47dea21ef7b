/*
 * Stands in for the missing UPnP library type a_2, the library's IncomingDatagramMessage: an
 * HTTP-style message (start line and headers) such as an SSDP search response or NOTIFY. Header
 * names are kept in upper case.
 */
package org.teleal.cling.c.o;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class a_2 {
    public final String startLine;
    public final Map<String, String> headers = new HashMap<>();
    public final InetAddress sourceAddress;

    public a_2(String startLine, InetAddress sourceAddress) {
        this.startLine = startLine;
        this.sourceAddress = sourceAddress;
    }

    /**
     * The header's value, or null; the name is matched without regard to case.
     */
    public String getHeader(String name) {
        return headers.get(name.toUpperCase());
    }
}
