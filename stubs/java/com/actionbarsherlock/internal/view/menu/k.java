/*
 * Stands in for com.actionbarsherlock.internal.view.menu.k, the action-bar library's wrapper
 * around a platform SubMenu (kept under its obfuscated name, which the app calls). No registry
 * serves it under this name.
 */
package com.actionbarsherlock.internal.view.menu;

import android.view.SubMenu;

import com.menu.api.MenuSubMenu;

/**
 * Wraps a platform submenu.
 */
public class k implements MenuSubMenu {
    private final SubMenu subMenu;

    public k(SubMenu subMenu) {
        this.subMenu = subMenu;
    }
}
