/*
 * Holds one AlbumArtLoader, built from WAApplication.instance when the class is first loaded.
 */
package com.app.data;

import com.player.common.media.albumart.AlbumArtLoader;
import com.galsaza.app.WAApplication;

import java.util.LinkedHashMap;

public class Singleton {

    private static final AlbumArtLoader store;

    static {
        new LinkedHashMap<>(200);
        store = new AlbumArtLoader(WAApplication.instance);
    }

    private Singleton() {
    }

    /**
     * Loads this class, which creates the shared AlbumArtLoader; call it once WAApplication.instance
     * is set.
     */
    public static void init() {
    }

    public static Singleton getInstance() {
        // Each call returns a new Singleton; only the static store is shared between them.
        return InstanceHolder.create();
    }

    private static class InstanceHolder {

        public static final Singleton create() {
            return new Singleton();
        }
    }


}
