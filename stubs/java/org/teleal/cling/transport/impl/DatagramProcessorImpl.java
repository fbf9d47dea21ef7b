/*
 * Stands in for the missing UPnP library type DatagramProcessorImpl: reads the start line and
 * headers of an SSDP datagram. The same head reader serves the GENA HTTP messages.
 */
package org.teleal.cling.transport.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.c.o.a_2;
import org.teleal.cling.transport.spi.DatagramProcessor;
import org.teleal.cling.transport.spi.UnsupportedDataException;

public class DatagramProcessorImpl implements DatagramProcessor {

    @Override
    public a_2 read(InetAddress receivedOn, DatagramPacket datagram) {
        InetAddress source = datagram.getAddress() != null ? datagram.getAddress() : receivedOn;
        try {
            return readHead(new ByteArrayInputStream(datagram.getData(), datagram.getOffset(),
                    datagram.getLength()), source);
        } catch (IOException e) {
            throw new UnsupportedDataException("Can't read datagram: " + e.getMessage(), e);
        }
    }

    /**
     * Reads an HTTP start line and headers up to the blank line. The stream is left at the body.
     */
    public static a_2 readHead(InputStream in, InetAddress source) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            throw new IOException("No start line");
        }
        a_2 message = new a_2(line, source);
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                message.headers.put(line.substring(0, colon).trim().toUpperCase(),
                        line.substring(colon + 1).trim());
            }
        }
        return message;
    }

    /**
     * One line without its CR LF, or null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }
}
