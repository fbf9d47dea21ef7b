/*
 * Menu item contract covering id, visibility, action view expansion, submenu, action provider,
 * action view and icon, with listener interfaces for expand, collapse and clicks that return
 * boolean results.
 */
package com.menu.api;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Menu item wrapper.
 */
public interface MenuItemWrapper {
    public interface ItemActionListener {
        boolean onMenuItemActionExpand(MenuItemWrapper item);

        boolean onMenuItemActionCollapse(MenuItemWrapper item);
    }

    public interface ItemClickListener {
        boolean onMenuItemClick(MenuItemWrapper item);
    }

    int getItemId();

    boolean isVisible();

    boolean expandActionView();

    boolean isActionViewExpanded();

    boolean hasSubMenu();

    MenuSubMenu getSubMenu();

    ActionProviderBase getActionProvider();

    View getActionView();

    Drawable getIcon();
}
