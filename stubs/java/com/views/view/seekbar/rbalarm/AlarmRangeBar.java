/*
 * Stands in for com.views.view.seekbar.rbalarm.AlarmRangeBar, a range-bar widget of an outside
 * widget library that no registry serves under this package. Only the pin listener type is used.
 */
package com.views.view.seekbar.rbalarm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A bar whose thumb stops on pins; the listener hears which pin the start or end thumb moved to.
 */
public class AlarmRangeBar extends SeekBar {

    public interface OnPinChangeListener {
        void onStartValueChanged(AlarmRangeBar bar, int pinIndex);

        void onEndValueChanged(AlarmRangeBar bar, int pinIndex);
    }

    public AlarmRangeBar(Context context) {
        super(context);
    }

    public AlarmRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
