package com.app.data;

import java.util.List;

public class ItemLoader {


    public List<Object> loadItems(String folderName) {
        throw null;
    }
}
