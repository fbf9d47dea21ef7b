/*
 * Stands in for the missing UPnP library type Channel: the channel argument of RenderingControl
 * actions. The speakers also take "Single".
 */
package org.teleal.cling.support.model;

public enum Channel {
    Master,
    Single
}
