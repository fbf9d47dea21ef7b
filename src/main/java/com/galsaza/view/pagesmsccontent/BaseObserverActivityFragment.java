/*
 * Abstract fragment base that joins BaseFragment with java.util.Observer, so each subclass must
 * supply update.
 */
package com.galsaza.view.pagesmsccontent;

import java.util.Observer;
import java.util.concurrent.Executors;

public abstract class BaseObserverActivityFragment extends BaseFragment implements Observer {

    static {
        Executors.newCachedThreadPool();
    }

    public BaseObserverActivityFragment() {
        super();
    }

}
