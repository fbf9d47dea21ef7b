/*
 * Callbacks from EasyLinkController for start, progress in milliseconds, stop, timeout and errors.
 */
package com.bravevan.library.smartlinkver2;

public interface LinkingListener {
    public void onProgress(int duration, int total);

    public void onStop();

    public void onTimeout();

    public void onError(Exception e);

    public void onStart();
}
