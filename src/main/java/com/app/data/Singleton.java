package com.app.data;

import com.app.data.artwork.AlbumArtLoader;
import com.galsaza.app.WAApplication;

import java.util.LinkedHashMap;

/**
 * getInstance builds a new object on every call. Only the AlbumArtLoader is shared, and it is
 * created once at class load.
 */
public class Singleton {

    private static final AlbumArtLoader store;

    static {
        new LinkedHashMap<>(200);
        store = new AlbumArtLoader(WAApplication.instance);
    }

    private Singleton() {
    }

    public static Singleton getInstance() {
        return InstanceHolder.create();
    }

    private static class InstanceHolder {

        public static final Singleton create() {
            return new Singleton();
        }
    }


}
