/*
 * Finds a MenuItemWrapper by its item id.
 */
package com.menu.api;

/**
 * Menu container.
 */
public interface MenuContainer {
    MenuItemWrapper findItem(int id);
}
