/*
 * Empty interface with no methods, implemented by BaseFlagHolder as a type marker.
 */
package com.common.lib.core.flag;

public interface BaseMarker {
}
