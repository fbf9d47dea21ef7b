package com.data.model;

import java.io.Serializable;

/**
 * Options start enabled, with iconRes 0 and an empty label.
 */
public class SettingOption implements Serializable {
    public SettingOption(){

    }
    public int iconRes = 0;
    public String label  ="";
    public boolean enabled = true;
}
