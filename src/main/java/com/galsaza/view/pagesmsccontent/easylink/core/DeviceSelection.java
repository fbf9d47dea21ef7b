/*
 * Holds one selectable device entry: a name, a DeviceItem, a selected flag and an enabled flag
 * that starts as true.
 */
package com.galsaza.view.pagesmsccontent.easylink.core;

import com.data.model.DeviceItem;

public class DeviceSelection {
    private String name;
    private DeviceItem device;
    private boolean selected;
    private boolean enabled = true;

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public DeviceItem getDevice() {
        return device;
    }

    /** Copies every field of s2 into s1. */
    public static void copyFrom(DeviceSelection s1, DeviceSelection s2) {
        s1.name = s2.name;
        s1.enabled = s2.enabled;
        s1.setSelected(s2.isSelected());
        s1.setDevice(s2.getDevice());
    }
}
