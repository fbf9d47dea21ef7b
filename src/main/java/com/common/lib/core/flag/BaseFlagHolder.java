/*
 * Implements BaseMarker; the constructor accepts a flag but neither stores nor uses it.
 */
package com.common.lib.core.flag;

public class BaseFlagHolder implements BaseMarker {

    public BaseFlagHolder(boolean flag) {
    }
}
