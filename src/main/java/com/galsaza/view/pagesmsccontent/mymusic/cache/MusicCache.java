package com.galsaza.view.pagesmsccontent.mymusic.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Hanzi to pinyin entries, filled from tb_pinyin by MusicContentPagersActivity's background
 * thread, hence synchronized.
 */
public class MusicCache {
    public static final Map<String, String> entries = Collections.synchronizedMap(new HashMap<String, String>());
}
