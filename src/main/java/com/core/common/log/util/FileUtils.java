package com.core.common.log.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File helpers for the log and crash-log folders.
 */
public class FileUtils {

    /**
     * Deletes every plain file in dir that filter accepts. A missing dir deletes nothing.
     */
    public static void deleteMatching(String dir, FilenameFilter filter) {
        File[] files = new File(dir).listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * The file name without its last extension: "crash-x.log" gives "crash-x".
     */
    public static String getBaseName(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? filename : filename.substring(0, dot);
    }
}
