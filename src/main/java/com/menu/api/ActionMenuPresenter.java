/*
 * Abstract presenter exposing its MenuContainer and close; PresenterListener receives the
 * presenter on menu changes.
 */
package com.menu.api;

/**
 * Action menu presenter.
 */
public abstract class ActionMenuPresenter {
    public interface PresenterListener {
        public void onMenuChanged(ActionMenuPresenter presenter);
    }

    public abstract MenuContainer getMenu();

    public abstract void close();
}
