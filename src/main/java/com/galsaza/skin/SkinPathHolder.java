package com.galsaza.skin;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

public class SkinPathHolder {
    /**
     * Folder of the skin APKs (skin_black.apk and the others), ending in the separator: the root
     * of external storage.
     */
    public static String basePath;

    /**
     * The Resources of the skin last applied.
     */
    private Resources resources;

    static {
        String separator = File.separator;
        basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + separator;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }
}
