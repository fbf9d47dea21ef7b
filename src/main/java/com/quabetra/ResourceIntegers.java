/*
 * Six int constants numbered 0x7f0a0000 through 0x7f0a0005 with no gaps; each is a compile-time
 * constant, so code using one keeps the number until recompiled.
 */
package com.quabetra;


public final class ResourceIntegers {

    public static final int abs__max_action_buttons = 0x7f0a0002;


    public static final int cancel_button_image_alpha = 0x7f0a0003;
    public static final int status_bar_notification_info_maxnum = 0x7f0a0005;
    public static final int abc_config_activityDefaultDur = 0x7f0a0000;
    public static final int abc_config_activityShortDur = 0x7f0a0001;
    public static final int config_tooltipAnimTime = 0x7f0a0004;

}
