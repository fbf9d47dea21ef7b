package com.galsaza.app;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The uuids of the speakers that masters report as their group members (slaves). Filled from
 * DeviceState's slave lists while WAApplication.groupMode is on.
 */
public class GroupManager {
    private final Set<String> slaves = Collections.synchronizedSet(new HashSet<String>());

    public void addSlave(String uuid) {
        slaves.add(uuid);
    }
}
