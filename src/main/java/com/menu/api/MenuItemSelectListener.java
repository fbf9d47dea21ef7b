package com.menu.api;

/**
 * Interface for menu item selection.
 */
public interface MenuItemSelectListener {
    /**
     * Receives the selected item as a wrapper together with its feature id.
     */
    boolean onMenuItemSelected(int featureId, MenuItemWrapper item);
}
