/*
 * Plain holder for one named group of SourceItem entries, with an id and an expanded flag that
 * starts false.
 */
package com.app.data.source;

import java.util.ArrayList;
import java.util.List;

public class SourceGroup {
    public int groupId = 0;
    public String groupName = "";
    public List<SourceItem> items = new ArrayList<SourceItem>();
    public boolean expanded = false; // default: not expanded
}
