/*
 * Sets up the shared Universal Image Loader singleton and keeps the fragment subscribed to the
 * MenuModel, EventBus and DeviceActionNotifier observables for its lifetime. The constructor
 * configures memory and disk caches and builds display options from three overridable placeholder
 * hooks. onCreate registers the fragment with all three observables; onDestroy removes it from
 * each and clears the static pending-URL list. update is empty, so subclasses override it to react
 * to notifications.
 */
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
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ImageCacheFragment extends BaseImageFragment implements Observer {

    private static class PendingImageUrls extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so one list is shared by every instance across threads; each
         * onDestroy clears it for all of them.
         */
        static final List<String> urls = Collections.synchronizedList(new LinkedList<>());
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageCacheFragment() {
        super();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(WAApplication.instance);
        // 2 * 1024 * 1024 = 2,097,152 bytes of memory cache; the disk cache below is 52,428,800
        // bytes, capped at 100 files.
        configBuilder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        configBuilder.memoryCacheSize(2 * 1024 * 1024);
        configBuilder.diskCacheSize(50 * 1024 * 1024);
        configBuilder.diskCacheFileCount(100);
        ImageLoaderConfiguration config = configBuilder.build();

        imageLoader.init(config);

        new PendingImageUrls();
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // These hooks are called from the constructor before any subclass fields are initialized,
        // so overrides must return constants rather than read fields.
        optionsBuilder.showImageOnFail(getFailImageRes());
        optionsBuilder.showImageOnLoading(getLoadingImageRes());
        optionsBuilder.showImageForEmptyUri(getEmptyImageRes());
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        optionsBuilder.considerExifParams(true);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving decoded bitmap memory
        // at the cost of alpha.
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.build();
    }

    /**
     * Each placeholder hook defaults to global_banner; subclasses override them individually.
     */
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
        // Each Observable keeps a reference to this fragment until deleteObserver, so every
        // registration here has a matching removal in onDestroy.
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
        // The list is static, so this clear also drops URLs queued by other instances.
        PendingImageUrls.urls.clear();
    }


    /**
     * Receives notifications from all three observables; empty here for subclasses to override.
     */
    @Override
    public void update(Observable observable, Object data) {
    }
}
