package com.galsaza.utils.FirmwareUpdateWithApp.download;

/**
 * Reports of FileDownloader.start, on the downloading thread.
 */
public interface DownloadListener {

    /** Bytes written so far. */
    void onProgress(int size);

    /** The whole file is written. */
    void onComplete();
}
