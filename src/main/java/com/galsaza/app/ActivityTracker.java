/*
 * One process-wide instance holds weak references to registered activities in a list; register is
 * its only write path.
 */
package com.galsaza.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that registered themselves, without keeping finished ones alive.
 */
public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();

    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * Synchronized because ArrayList is not thread-safe; registering the same activity twice adds
     * two separate references.
     */
    public synchronized void register(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }
}
