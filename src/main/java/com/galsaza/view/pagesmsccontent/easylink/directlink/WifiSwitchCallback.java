/*
 * Takes the result of sending the router credentials from sendPasswordToDevice. On success it
 * waits 3 seconds on the fragment's main-thread handler before the online check. On failure it
 * shows the fail page on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.util.Log;

import com.data.model.ApScanItem;
import com.galsaza.utils.http.HttpClient;

class WifiSwitchCallback extends HttpClient.ResponseCallback {
    final DirectLinkFragment fragment;
    final ApScanItem item;

    WifiSwitchCallback(DirectLinkFragment fragment, ApScanItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onSuccess(Object result) {
        Log.i("DIRECT-LINK", "---给设备输入密码切换wifi成功，通知app连接路由器");
        this.fragment.uiHandler.postDelayed(new WifiSwitchSuccessRunnable(this), 3000L);
    }

    @Override
    public void onFailure(Exception error) {
        Log.i("DIRECT-LINK", "---给设备输入密码切换wifi失败");
        this.fragment.activity.runOnUiThread(new WifiSwitchFailRunnable(this));
    }

}
