/*
 * Stands in for the missing UPnP library type b0, the library's UnsignedIntegerFourBytes: an
 * unsigned 32-bit value that is sent as its decimal text (InstanceID).
 */
package org.teleal.cling.model.types;

public class b0 {
    private final long value;

    public b0(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
