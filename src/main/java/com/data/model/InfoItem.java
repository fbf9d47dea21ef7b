package com.data.model;

/**
 * One product-info row. type picks the row's label and action (0 is the header with deviceName,
 * mac and project; 2 is the firmware row). label and value are the texts shown, visible shows
 * the value, clickable shows the more arrow, showDivider shows the switch whose initial state is
 * promptValue (1 checked), and showHint shows hint under the row.
 */
public class InfoItem {
    public int type = 0;
    public String deviceName = "";
    public String mac = "";
    public String project = "";
    public String label = "";
    public String value = "";
    public boolean visible = false;
    public boolean clickable = false;
    public int promptValue = 0;
    public String hint = "";
    public boolean showHint = false;
    public boolean showDivider = false;
}
