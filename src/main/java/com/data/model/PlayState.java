/*
 * Serializable holder for a state code chosen from the byte constants declared here, together with
 * an index, a name and two flags.
 */
package com.data.model;

import java.io.Serializable;

public class PlayState implements Serializable {

    /**
     * All codes fit in a signed byte. STATE_MAX is 50, well above the highest named state, 12.
     */
    public static final byte STATE_UNKNOWN   = -1;
    public static final byte STATE_IDLE      = 0;
    public static final byte STATE_LOADING   = 1;
    public static final byte STATE_READY     = 2;
    public static final byte STATE_PLAYING   = 3;
    public static final byte STATE_PAUSED    = 4;
    public static final byte STATE_STOPPED   = 5;
    public static final byte STATE_ERROR     = 6;
    public static final byte STATE_BUFFERING = 7;
    public static final byte STATE_SEEKING   = 8;
    public static final byte STATE_ENDED     = 9;
    public static final byte STATE_ABORTED   = 10;
    // menu entries of DeviceSettingsMenu
    public static final byte STATE_BLUETOOTH_SPEAKERS = 11;
    public static final byte STATE_COLOR     = 12;
    /**
     * No constant here names any code from 13 up to 50.
     */
    public static final byte STATE_MAX       = 50;

    /**
     * Starts at STATE_UNKNOWN, which is -1, until it is set; locked starts false and active starts
     * true.
     */
    public byte    state  = STATE_UNKNOWN;
    public int     index  = 0;
    public String  name   = "";
    public boolean locked = false;
    public boolean active = true;

}
