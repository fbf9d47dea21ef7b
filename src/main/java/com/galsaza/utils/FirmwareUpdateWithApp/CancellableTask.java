package com.galsaza.utils.FirmwareUpdateWithApp;

/**
 * A running task that FirmwareDownloadService stops when it is destroyed.
 */
public interface CancellableTask {

    void cancel();
}
