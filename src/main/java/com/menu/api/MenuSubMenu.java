package com.menu.api;

/**
 * A submenu as the menu wrappers hand it on.
 */
public interface MenuSubMenu {
}
