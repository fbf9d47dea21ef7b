/*
 * Hands a toast message to the main thread: run posts a PostRunnable, which reads application,
 * context and message back from this thread's fields and shows the toast there.
 */
package com.galsaza.app;

import android.content.Context;
import android.os.Handler;

/**
 * Posts a throttled toast to the main thread.
 */
class LocationThread extends Thread {
    final WAApplication application;
    final Context context;
    final String message;

    LocationThread(WAApplication application, Context context, String message) {
        this.application = application;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        new Handler(application.getMainLooper()).post(new PostRunnable(this));
    }
}
