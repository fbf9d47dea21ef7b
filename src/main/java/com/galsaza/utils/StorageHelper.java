package com.galsaza.utils;

import com.galsaza.app.WAApplication;

import java.io.File;

/**
 * The app's base folder for files kept across starts (the serialised source-list cache): the
 * app's external files folder, or its internal files folder when no external storage is mounted.
 */
public class StorageHelper {

    /**
     * Called once storage permission is granted; creates the base folder when createDir is true.
     */
    public static void init(boolean createDir) {
        if (createDir) {
            getStorageDir().mkdirs();
        }
    }

    public static File getStorageDir() {
        File dir = WAApplication.instance.getExternalFilesDir(null);
        return dir != null ? dir : WAApplication.instance.getFilesDir();
    }
}
