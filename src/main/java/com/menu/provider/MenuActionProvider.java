/*
 * Adapts an ActionProviderBase to the platform ActionProvider. hasSubMenu, onCreateActionView and
 * onPerformDefaultAction return the delegate's results, and each onPrepareSubMenu call gives the
 * delegate a new k built from the platform submenu. The delegate is set once in the protected
 * constructor and must be non-null, because every override dereferences it.
 */
package com.menu.provider;

import android.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;

import com.actionbarsherlock.internal.view.menu.k;
import com.menu.api.ActionProviderBase;

/**
 * Action provider wrapper.
 */
public class MenuActionProvider extends ActionProvider {
    private ActionProviderBase delegate;

    public ActionProviderBase getDelegate() {
        return delegate;
    }

    @Override
    public boolean hasSubMenu() {
        return delegate.hasSubMenu();
    }

    @Override
    public View onCreateActionView() {
        return delegate.onCreateActionView();
    }

    @Override
    public boolean onPerformDefaultAction() {
        return delegate.onPerformDefaultAction();
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        delegate.setSubMenu(new k(subMenu));
    }

    protected MenuActionProvider(ActionProviderBase delegate) {
        super(null);
        this.delegate = delegate;
    }
}
