/*
 * Stands in for the missing UPnP library type d_2, the library's ActionInvocation: the action, its
 * input values and, once invoked, its output values (name to text) or a failure message.
 */
package org.teleal.cling.c.m;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;

public class d_2<S> {
    public final Action action;
    public final Map<String, Object> inputs = new LinkedHashMap<>();
    private final Map<String, Object> outputs = new LinkedHashMap<>();
    public String failure;

    public d_2(Action action) {
        this.action = action;
    }

    /**
     * Sets an input; its toString is what is sent.
     */
    public void a(String name, Object value) {
        inputs.put(name, value);
    }

    /**
     * The outputs of the response, name to text.
     */
    public Map<String, Object> c() {
        return outputs;
    }
}
