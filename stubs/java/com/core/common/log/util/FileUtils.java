/*
 * Stands in for FileUtils of the outside log-utility library com.core.common.log.util (served by
 * no registry): the two file helpers CrashHandler uses to delete old crash logs.
 */
package com.core.common.log.util;

import java.io.File;
import java.io.FilenameFilter;

public class FileUtils {

    /**
     * Deletes the files directly in dirPath that the filter accepts; a missing folder is left
     * alone.
     */
    public static void deleteMatching(String dirPath, FilenameFilter filter) {
        File[] files = new File(dirPath).listFiles(filter);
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
     * The file name without folder and without its last extension: "crash-x.log" gives "crash-x".
     */
    public static String getBaseName(String filename) {
        String name = new File(filename).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
