/*
 * Builds a Resources object over a skin APK file on a background AsyncTask and reports the result
 * through LoadCallback. onLoadStart runs on the UI thread before the work, the APK's package name
 * and resources are read in doInBackground, and onPostExecute then delivers onLoaded or
 * onLoadFailed on the UI thread. A null callback is allowed and receives nothing.
 */
package com.galsaza.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.lang.reflect.Method;

public class SkinLoader {
    public interface LoadCallback {
        void onLoadStart();
        void onLoaded(String path, Resources resources, String packageName);
        void onLoadFailed();
    }

    public static void loadSkinResources(final Context context, final String skinPath, final LoadCallback callback) {
        new AsyncTask<String, Void, Resources>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs only after
            // the background step returns.
            private String pkg = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onLoadStart();
                }
            }

            @Override
            protected Resources doInBackground(String... params) {
                if (params.length != 1) {
                    return null;
                }

                try {
                    String path = params[0];
                    PackageManager pm = context.getPackageManager();
                    // getPackageArchiveInfo returns null for a file it cannot parse, and the
                    // resulting NullPointerException is caught below, so the load is reported as
                    // failed.
                    PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                    pkg = info.packageName;
                    // Load the skin package's resources through a hidden AssetManager method
                    AssetManager assetManager = AssetManager.class.newInstance();
                    Method method = assetManager.getClass().getMethod("addAssetPath", String.class);
                    method.invoke(assetManager, path);
                    Resources res = context.getResources();
                    // Uses the app's own display metrics and configuration, so skin resources
                    // resolve for the same screen density and locale as the host.
                    return new Resources(assetManager, res.getDisplayMetrics(), res.getConfiguration());
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Resources res) {
                super.onPostExecute(res);
                if (callback != null) {
                    if (res != null) {
                        callback.onLoaded(skinPath, res, pkg);
                    } else {
                        callback.onLoadFailed();
                    }
                }
            }
        }.execute(skinPath);
    }
}
