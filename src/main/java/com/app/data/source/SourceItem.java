package com.app.data.source;

import java.io.Serializable;

public class SourceItem implements Serializable {
    public String name = "";
    public int position = 0;
    /**
     * -1 marks a key that was never read, and saveToFile writes it back as "-1".
     */
    public int key = -1; // default key=-1
    public boolean open = false; // default closed
    public boolean visible = false; // default invisible
}
