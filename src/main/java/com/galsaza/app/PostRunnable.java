/*
 * Runs on the main thread and shares lastToastTime with WAApplication across calls. A toast shows
 * only when over 2000 ms have passed since the last one shown. For example, toasts at 0, 1500 and
 * 2100 ms show the first and third, since a skipped toast leaves lastToastTime unchanged.
 */
package com.galsaza.app;

import android.widget.Toast;

import com.h.ui.dialog.ToastHelper;

/**
 * Shows the toast unless one was shown within the last two seconds.
 */
class PostRunnable implements Runnable {
    final LocationThread thread;

    PostRunnable(LocationThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.application.toastCheckTime = System.currentTimeMillis();

        if (thread.application.toastCheckTime - thread.application.lastToastTime > 2000) {
            thread.application.lastToastTime = System.currentTimeMillis();

            ToastHelper.makeToast(this.thread.context, Toast.LENGTH_SHORT, this.thread.message).show();
        }
    }
}
