/*
 * Mutable holder for one setting row; status starts at -1, while displayName and ipAddress start
 * null.
 */
package com.data.model;

public class DeviceSetting {
    public String label     ="";
    public String detail    = "";
    public String extra     = "";
    public String displayName;
    public boolean selected = false;
    public int status       = -1;
    public int count        = 0;
    public String ipAddress;
}
