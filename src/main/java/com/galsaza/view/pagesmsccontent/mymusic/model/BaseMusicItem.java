package com.galsaza.view.pagesmsccontent.mymusic.model;

import java.io.Serializable;

/**
 * Base of the music list items (AlbumInfo). Equality is the Object identity.
 */
public class BaseMusicItem implements Serializable {
}
