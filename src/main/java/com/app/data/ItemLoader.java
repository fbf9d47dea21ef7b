package com.app.data;

import java.util.ArrayList;
import java.util.List;

public class ItemLoader {


    /**
     * The songs saved in the folder.
     */
    public List<Object> loadItems(String folderName) {
        return new ArrayList<Object>(new AlbumDao().getSongsByFolder(folderName));
    }
}
