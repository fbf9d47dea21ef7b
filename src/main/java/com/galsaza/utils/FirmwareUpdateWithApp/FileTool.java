package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file reads and writes for the firmware download record and product info files.
 */
public class FileTool {

    /**
     * Held by FirmwareDownloadService around every read-edit-write of the record files.
     */
    public static final Object lockObject = new Object();

    /**
     * Returns the file's bytes, or an empty array when the file is missing or cannot be read.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
        return out.toByteArray();
    }

    /**
     * Replaces the file's content with the UTF-8 text; a failure is only printed.
     */
    public static void writeFile(String content, String path) {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
