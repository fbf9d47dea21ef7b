/*
 * Wraps the data sent with each menu notification; setPayload attaches an optional object, such as
 * a menu list.
 */
package com.core.model.menu;

import java.io.Serializable;

public class MenuEvent implements Serializable {
    Object payload;

    public void setPayload(Object obj) {
        this.payload = obj;
    }

    public MenuEvent(MenuEventType type) {
    }
}
