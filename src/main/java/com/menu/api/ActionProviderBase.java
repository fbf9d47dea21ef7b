/*
 * Abstract provider contract: create the action view, run the default action, report and accept a
 * submenu, and take visibility and a VisibilityListener; MenuActionProvider forwards platform
 * calls here.
 */
package com.menu.api;

import android.view.View;

public abstract class ActionProviderBase {

    public interface VisibilityListener {
    }

    public abstract void setVisibilityListener(ActionProviderBase.VisibilityListener listener);

    public abstract void setVisible(boolean visible);

    public abstract View onCreateActionView();

    public abstract boolean onPerformDefaultAction();

    public abstract boolean hasSubMenu();

    public abstract void setSubMenu(MenuSubMenu subMenu);
}
