/*
 * Stands in for com.views.view.progress.VolumeCircleView of an outside widget library that no registry
 * serves under this package; written from its callers.
 */
package com.views.view.progress;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Volume popup of an activity. A hardware volume key moves the level by a step within 0..100,
 * shows the level for a moment in the middle of the screen and tells the listener.
 */
public class VolumeCircleView {

    /**
     * Told the new level after each volume key.
     */
    public interface VolumeChangeListener {
        boolean onVolumeUp(int progress, int max);

        boolean onVolumeDown(int progress, int max);
    }

    private static final int MAX = 100;
    /**
     * How long the popup stays after the last key, in ms.
     */
    private static final long SHOW_TIME = 1500;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow popup;
    private CircleProgressView progressView;
    private VolumeChangeListener listener;
    private int volume;

    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            popup.dismiss();
        }
    };

    public VolumeCircleView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inflates the popup from layoutRes; viewId is its CircleProgressView.
     */
    public void init(int layoutRes, int viewId) {
        View content = LayoutInflater.from(activity).inflate(layoutRes, null);
        progressView = (CircleProgressView) content.findViewById(viewId);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public CircleProgressView getProgressView() {
        return progressView;
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        this.listener = listener;
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(MAX, volume));
        progressView.setProgress(this.volume, MAX);
    }

    /**
     * Handles KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN and returns true for them, or the
     * listener's answer when there is one; other keys return false.
     */
    public boolean handleKeyEvent(int keyCode, int step, KeyEvent event) {
        boolean up;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            up = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            up = false;
        } else {
            return false;
        }
        setVolume(up ? volume + step : volume - step);
        if (!popup.isShowing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        handler.removeCallbacks(dismiss);
        handler.postDelayed(dismiss, SHOW_TIME);
        if (listener == null) {
            return true;
        }
        return up ? listener.onVolumeUp(volume, MAX) : listener.onVolumeDown(volume, MAX);
    }
}
