package com.h.callback;

/**
 * Reports of UpdateChecker.startUpdateCheck while it polls the speaker's firmware download.
 */
public interface ProgressListener {

    /** The update start command was accepted; polling begins. */
    void onStart();

    /** The update start command failed. */
    void onFailed();

    /** The speaker answered without a status (unknown command). */
    void onProgress();

    /** The download finished. */
    void onCompleted();

    /** The whole update was cancelled (status 8). */
    void onCancelled();

    /** One item failed; polling goes on. */
    void onItemFailed(UpdateStatus status, String text);

    /** One item was cancelled, or polling gave up after repeated failures (both null). */
    void onItemCancelled(UpdateStatus status, String text);
}
