package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.data.model.DeviceItem;
import com.h.e.device.DeviceActionNotifier;
import com.app.data.event.EventBus;
import com.core.model.menu.MenuModel;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Sets up the shared image loader in the constructor. It observes three sources from onCreate
 * until onDestroy.
 */
public class ImageCacheFragment extends BaseImageFragment implements Observer {

    private static class PendingImageUrls extends com.e.a.b.j.a_2 {
        static final List<String> urls = Collections.synchronizedList(new LinkedList<>());
    }

    protected com.e.a.b.c_2 imageLoader = com.e.a.b.c_2.b();

    public ImageCacheFragment() {
        super();
        com.e.a.b.d_2.b_2 configBuilder = new com.e.a.b.d_2.b_2(WAApplication.instance);
        // 2 * 1024 * 1024 = 2,097,152; 50 * 1024 * 1024 = 52,428,800.
        configBuilder.a(new com.e.a.a.b.b.b_2(2 * 1024 * 1024));
        configBuilder.c(2 * 1024 * 1024);
        configBuilder.b(50 * 1024 * 1024);
        configBuilder.a(100);
        com.e.a.b.d_2 config = configBuilder.a();

        imageLoader.a(config);

        new PendingImageUrls();
        com.e.a.b.b_2.b_3 optionsBuilder = new com.e.a.b.b_2.b_3();
        // All three placeholders default to the same banner; subclasses override the getters to
        // change them.
        optionsBuilder.c(getFailImageRes());
        optionsBuilder.a(getLoadingImageRes());
        optionsBuilder.b(getEmptyImageRes());
        optionsBuilder.a(true);
        optionsBuilder.b(true);
        optionsBuilder.a(com.e.a.b.f.a_2.IN_SAMPLE_INT);
        optionsBuilder.c(true);
        // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and has no alpha.
        optionsBuilder.a(Bitmap.Config.RGB_565);
        optionsBuilder.a();
    }

    protected int getLoadingImageRes() {
        return R.drawable.global_banner;
    }

    protected int getEmptyImageRes() {
        return R.drawable.global_banner;
    }

    protected int getFailImageRes() {
        return R.drawable.global_banner;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        String deviceId = null;

        if (deviceItem != null) {
            deviceId = deviceItem.uuid;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each registration here is removed in onDestroy, so the singletons do not keep the
        // fragment alive.
        MenuModel.getInstance().addObserver(this);
        EventBus.getInstance().addObserver(this);

        DeviceActionNotifier.getInstance().addObserver(this);

        Resources res = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MenuModel.getInstance().deleteObserver(this);
        EventBus.getInstance().deleteObserver(this);
        DeviceActionNotifier.getInstance().deleteObserver(this);

        ActivityHelper.prepareActivity(getActivity());
        // The list is static, so destroying any instance empties it for all of them.
        PendingImageUrls.urls.clear();
    }


    @Override
    public void update(Observable observable, Object data) {
    }
}
