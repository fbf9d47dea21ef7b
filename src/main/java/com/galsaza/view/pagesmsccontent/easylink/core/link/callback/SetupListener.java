/*
 * Callbacks for device setup: start, stop and finish events, a parsed ConnectResult on result or
 * success, and error text.
 */
package com.galsaza.view.pagesmsccontent.easylink.core.link.callback;

import com.galsaza.view.pagesmsccontent.easylink.core.link.model.ConnectResult;

public interface SetupListener {
    void onStart();

    void onResult(ConnectResult res);

    void onError(String errStr);

    void onStop();

    void onSuccess(ConnectResult res);

    void onFinish();
}
