/*
 * Stands in for the missing UPnP library type a_2, the library's StateVariableValue: the name and
 * value of an evented state variable.
 */
package org.teleal.cling.c.r;

public class a_2 {
    private final String name;
    private final Object value;

    public a_2(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The value.
     */
    public Object b() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
