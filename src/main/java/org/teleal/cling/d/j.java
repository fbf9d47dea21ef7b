/*
 * Holds an input fixed at construction and an output that the final a() obtains from the
 * subclass's c() and stores, so e() reflects the latest run.
 */
package org.teleal.cling.d;

import org.teleal.cling.UpnpService;

public abstract class j<IN extends org.teleal.cling.c.o.c_2, OUT extends org.teleal.cling.c.o.d_2>
        extends i {

    private final IN c;
    protected OUT d;

    protected j(UpnpService upnpService, IN input) {
        super(upnpService);
        this.c = input;
    }

    @Override
    protected final void a() {
        this.d = c();
    }

    protected abstract OUT c();

    public IN d() {
        return c;
    }

    /**
     * Null until a() has run.
     */
    public OUT e() {
        return d;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ")";
    }
}
