/*
 * Sets up the light control screen from its layout, records the activity with ActivityTracker,
 * then runs the view, data and listener setup hooks in that order; the hooks and the key handler
 * add no behaviour of their own.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.Harman.R;
import com.galsaza.app.ActivityTracker;

public class LightCtrlActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_light_ctrl);
        // 把当前创建的Activity记录在工具类
        ActivityTracker.getInstance().register(this);

        initViews();
        initData();
        initListeners();
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
