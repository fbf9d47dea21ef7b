package com.galsaza.utils.FirmwareUpdateWithApp.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file over HTTP into a folder, keeping the last part of the URL path as the file
 * name. The constructor asks the server for the size; start transfers the file on the calling
 * thread.
 */
public class FileDownloader {
    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private final File saveFile;
    private final long fileSize;

    /**
     * threadNum is the number of download connections asked for; the file is fetched over one
     * connection, which is what the only caller asks for. A HEAD request that fails throws.
     */
    public FileDownloader(Context context, String url, File saveDir, int threadNum) throws IOException {
        this.url = url;
        this.saveFile = new File(saveDir, url.substring(url.lastIndexOf('/') + 1));
        Response response = client.newCall(new Request.Builder().url(url).head().build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            String length = response.header("Content-Length");
            this.fileSize = length == null ? -1 : Long.parseLong(length);
        } finally {
            response.close();
        }
    }

    /**
     * Size reported by the server, or -1 when it sent none.
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Writes the file, reporting the bytes written after each chunk, then onComplete. Returns when
     * the file is complete; a transfer error throws and onComplete is not called.
     */
    public void start(DownloadListener listener) throws IOException {
        saveFile.getParentFile().mkdirs();
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(saveFile);
            try {
                byte[] buffer = new byte[8192];
                int total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    listener.onProgress(total);
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
        listener.onComplete();
    }
}
