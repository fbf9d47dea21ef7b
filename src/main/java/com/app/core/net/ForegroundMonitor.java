/*
 * Reports when the whole app moves between foreground and background by counting activities that
 * are started but not yet stopped. register hooks a lifecycle callbacks object onto the
 * Application, and that object keeps its own counter. The listener gets onForeground when the
 * count leaves zero and onBackground when it returns to zero. Other lifecycle events are ignored.
 */
package com.app.core.net;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.app.core.util.Logger2;

public class ForegroundMonitor {
    public static void register(Context context, ForegroundListener listener){
        // Activity lifecycle callbacks can only be registered on an Application, so any other
        // Context, or null, throws before anything is registered.
        if (context == null || !(context instanceof Application)) {
            throw new IllegalArgumentException("Context must be your ApplicationContext");
        }
        ((Application)context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            // Each register call gets its own counter. For example, A starts (0→1, foreground), B
            // starts (1→2), A stops (2→1), and B stops (1→0, background).
            private int count = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (count == 0){
                    Logger2.log("LPServiceManager", ">>>>>>>>>>>>>>>>>>>切到前台");
                    if (listener != null){
                        listener.onForeground();
                    }
                }
                ++count;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The decrement comes before the test, so background fires only when the last
                // started activity stops; a null listener only logs.
                --count;
                if (count == 0){
                    Logger2.log("LPServiceManager", ">>>>>>>>>>>>>>>>>>>切到后台");
                    if (listener != null){
                        listener.onBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public interface ForegroundListener{
        void onForeground();
        void onBackground();
    }

}
