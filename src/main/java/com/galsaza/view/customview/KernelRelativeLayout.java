package com.galsaza.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.data.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The centre of the Radar search animation (id kernel in the radar layout). Radar sets its
 * background for the search state and hands it the devices found so far.
 */
public class KernelRelativeLayout extends RelativeLayout {

    private List<DeviceItem> devices = new ArrayList<DeviceItem>();

    public KernelRelativeLayout(Context context) {
        super(context);
    }

    public KernelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDEVICES(List<DeviceItem> devices) {
        this.devices = devices;
        invalidate();
    }
}
