/*
 * Androidx fragment implementing java.util.Observer with an empty update, which subclasses
 * override to handle notifications once registered with an Observable.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import java.util.Observable;
import java.util.Observer;

public class ObserverFragment extends Fragment implements Observer {

    public ObserverFragment() {
        super();
        new Handler();
    }


    @Override
    public void update(Observable observable, Object data) {
    }
}
