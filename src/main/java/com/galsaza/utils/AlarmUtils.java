package com.galsaza.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Repeating broadcast alarms identified by their action string.
 */
public class AlarmUtils {

    /**
     * Broadcasts action every intervalMs, the first time at triggerAtMs (wall clock), until
     * cancel is called with the same action.
     */
    public static void startRepeating(Context context, long triggerAtMs, long intervalMs, String action, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, triggerAtMs, intervalMs, buildIntent(context, action, requestCode));
    }

    /**
     * Stops the alarm started for action (request code 0, as WAApplication starts it).
     */
    public static void cancel(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildIntent(context, action, 0));
    }

    private static PendingIntent buildIntent(Context context, String action, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode, new Intent(action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
