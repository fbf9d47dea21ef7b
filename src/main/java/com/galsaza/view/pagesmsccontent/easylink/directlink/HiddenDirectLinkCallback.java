/*
 * Takes the result of the hidden-network connect from startHiddenDirectLink. On success it waits 2
 * seconds on the fragment's main-thread handler and then starts the online check. On failure it
 * shows the fail page on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.util.Log;

import com.data.model.ApScanItem;
import com.galsaza.utils.http.NoOpCallback;

class HiddenDirectLinkCallback extends NoOpCallback {
    final DirectLinkFragment fragment;
    final ApScanItem item;

    HiddenDirectLinkCallback(DirectLinkFragment fragment, ApScanItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onSuccess(Object result) {
        super.onSuccess(result);
        Log.i("DIRECT-LINK", "---hidden direct link success");
        this.fragment.uiHandler.postDelayed(new HiddenLinkSuccessRunnable(this), 2000L);
    }

    @Override
    public void onFailure(Exception error) {
        super.onFailure(error);
        Log.i("DIRECT-LINK", "---hidden direct link fail");
        // Uses the activity captured in onCreateView, not getActivity().
        this.fragment.activity.runOnUiThread(new HiddenLinkFailRunnable(this));
    }

}
