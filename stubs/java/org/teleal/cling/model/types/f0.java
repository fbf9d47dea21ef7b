/*
 * Stands in for the missing UPnP library type f0, the library's UnsignedIntegerTwoBytes: an
 * unsigned 16-bit value that is sent as its decimal text (DesiredVolume, DesiredChannel).
 */
package org.teleal.cling.model.types;

public class f0 {
    private final long value;

    public f0(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
