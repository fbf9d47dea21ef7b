/*
 * Shows the fail page after the device fails to switch Wi-Fi, but only while the fragment is still
 * added to an activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

class WifiSwitchFailRunnable implements Runnable {
    final WifiSwitchCallback callback;

    WifiSwitchFailRunnable(WifiSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.callback.fragment.getActivity() != null && this.callback.fragment.isAdded()) {
            this.callback.fragment.showFailPage();
        }

    }

}
