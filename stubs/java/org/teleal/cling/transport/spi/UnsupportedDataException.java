/*
 * Stands in for the missing UPnP library type UnsupportedDataException: data that cannot be read
 * as a UPnP message. Unchecked.
 */
package org.teleal.cling.transport.spi;

public class UnsupportedDataException extends RuntimeException {

    public UnsupportedDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
