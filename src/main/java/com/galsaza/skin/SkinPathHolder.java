package com.galsaza.skin;

import android.content.res.Resources;

import java.io.File;

public class SkinPathHolder {
    /**
     * The static initializer sets this to an empty string. Nothing in this class assigns it after
     * that.
     */
    public static String basePath;

    static {
        String separator = File.separator;
        basePath = "";
    }

    public void setResources(Resources resources) {
        throw null;
    }
}
