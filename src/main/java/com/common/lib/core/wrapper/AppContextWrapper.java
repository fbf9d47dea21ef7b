package com.common.lib.core.wrapper;

import android.content.Context;

public class AppContextWrapper implements WrapperContract {
    public AppContextWrapper(Context context) {
        // the application context is looked up but not kept
        context.getApplicationContext();
    }
}
