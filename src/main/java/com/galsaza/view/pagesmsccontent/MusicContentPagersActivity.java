/*
 * Main paging activity of the music screens. onCreate sets the page background, starts a
 * background preload of the pinyin cache, and registers the activity with the tracker and the
 * event bus. The bus registration is undone in onDestroy. Volume keys go first to the inherited
 * volume view, then the back key walks a fixed order of exits. onResume shows or hides the
 * floating window by tab. After the first resume, a set staleDevices flag sends the user to the
 * device list and resets the client state. Bus events asking for the device list switch to tab 2
 * on the main thread.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.data.db.PinyinQuery;
import com.data.model.DeviceItem;
import com.h.e.device.ActionEvent;
import com.h.e.device.DeviceActionNotifier;
import com.app.data.event.EventBus;
import com.app.data.event.EventType;
import com.app.data.event.UpdateEvent;
import com.app.data.settings.AppSettings;
import com.galsaza.Harman.R;
import com.galsaza.app.ActivityTracker;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.UpnpServiceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.floatingwindow.FloatingWindowService;
import com.galsaza.view.pagesmsccontent.mymusic.cache.MusicCache;

import config.AppConfig;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MusicContentPagersActivity extends DeviceLoserFragmentActivity implements Observer{


	AppSettings playerController;

	private boolean resumedOnce = false;

	Handler handler = new Handler();
	
	private void preloadMusicCache() {
		new Thread() {
			@Override
			public void run() {
				// Loads up to the next 300 entries, starting at the current cache size. For
				// example, with 600 entries cached it reads rows 600 to 899.
				// The cache is filled from this background thread.
				int start = MusicCache.entries.size();			
				Map<String,String> result = PinyinQuery.queryPinyinByIndex(start, 300);			
				MusicCache.entries.putAll(result);
			}
		}.start();
	}

	/**
	 * This function resets the application's client state.
	 */
	private void resetAppState() {
		// Marks a reset as in progress and asks the registry to refresh. After 500 ms it disables
		// the listed devices and clears the flags. clearDeviceSessions must run before
		// sharedStrings.clear, because it walks those keys.
		WAApplication.resetInProgress = true;
		UpnpServiceManager mgr = ((WAApplication)getApplication()).upnpManager;
		if (mgr != null) {
			mgr.refreshRegistry();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clearDeviceSessions();

				WAApplication.resetInProgress = false;
				WAApplication.sharedStrings.clear();
				WAApplication.staleDevices = false;
				DeviceActionNotifier.getInstance().notifyDeviceAdded();
			}
		}, 500);
	}

	/**
	 * Disables each device whose uuid is a key of sharedStrings. Keys that UpnpDeviceManager does
	 * not know are skipped.
	 */
	private void clearDeviceSessions() {
		for (String uuid : WAApplication.sharedStrings.keySet()) {
			DeviceItem dev = UpnpDeviceManager.getInstance().getDevice(uuid);
			if (dev != null) {
				dev.enabled = false;
			}
		}
	}

	public void showDeviceListPage(boolean triggerEvent) {
		selectTab(2);
	}

	public void showMusicPage(boolean triggerEvent) {
		selectTab(1);
	}

	public void showContentNavigator(boolean expand) {
		SlideUpPanelHelper.setPanelExpanded(this, expand);
	}


	@Override
	protected void onDeviceLost() {
        super.onDeviceLost();
        final DeviceItem stored = WAApplication.instance.currentDevice;
        if (null == stored)
        {
            showDeviceListPage(true);
        } else if (UpnpDeviceManager.getInstance().containsDevice(stored))
        {
            // the current device is still online
        } else if (UpnpDeviceManager.getInstance().getDeviceCount() > 0)
        {
            // other devices are still online
        } else
        {
            showDeviceListPage(true);
        }
    }
	
	public AppSettings getPlayerController() {
		return playerController;
	}
	
	public void initContentView() {
	    viewPager.setBackgroundResource(R.color.content_bg);
        
        preloadMusicCache();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WAApplication.debugEnabled = true;
		initContentView();
		ActivityTracker.getInstance().register(this);
		EventBus.getInstance().addObserver(this);
		Intent intent = getIntent();
		// When opened with the FROM_GBMAIN_MUSIC extra, it shows the extra's text as a toast plus
		// a wait dialog, which the handler hides one second later.
		if (intent != null && intent.hasExtra("FROM_GBMAIN_MUSIC")) {
			WAApplication.instance.showToast(MusicContentPagersActivity.this, true, intent.getStringExtra("FROM_GBMAIN_MUSIC"));
			WAApplication.instance.showLoadingDialog(MusicContentPagersActivity.this, true, getString(R.string.global_pleasewait));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoadingDialog(MusicContentPagersActivity.this, false, getString(R.string.global_pleasewait));
				}
			}, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	public static boolean isPaused = false;

	/**
	 * Step shared with DeviceLoserFragmentActivity for stepping slave volumes, and passed to
	 * dispatchVolumeKey as the key step.
	 */
	public static int volumeStep = 10;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// When enabled, volume keys go to the volume view first. Only keys it does not handle
		// reach the back logic.
		if (AppConfig.volumeKeyEnabled) {
			boolean handled = dispatchVolumeKey(keyCode, volumeStep, event);
			if (handled){
				return handled;
			}
		}

		// Back is handled in this order: pop a fragment, leave dashboard edit mode, switch to tab
		// 2, and only on tab 2 exit on a second press within 2000 ms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

            // back into lastest fragment
            if (getFragmentStack().getBackStackEntryCount() > 0) {
                getFragmentStack().popBackStack();
                return false;
            }

			if (DashboardFragment.inEditMode)
			{
				if (null != getFragmentStack().getFragments() && getFragmentStack().getFragments().size() != 0) {
					DashboardFragment frag = (DashboardFragment) getFragmentStack().getFragments().get(0);
					frag.exitEditMode();
				}
				return false;
			}

			if (currentTab != 2) {
				selectTab(2);
                return false;
            } else {
                // Example: a press at 10000 ms stores that time. A press at 11500 ms is 1500 ms
                // later and exits. A press at 12500 ms is 2500 ms later, so it shows the toast
                // again and restarts the window.
                long now = System.currentTimeMillis();
                if (now - lastBackPressTime <= 2000) {
                    lastBackPressTime = 0;
                    WAApplication.instance.closeResources();
                    WAApplication.instance.exitApp();
                    return true;
                } else {
                    lastBackPressTime = now;
                    WAApplication.instance.showToast(MusicContentPagersActivity.this, true, getString(R.string.harman_exitapp));
                    return true;
                }
            }
		}

		return false;
	}

	long lastBackPressTime = 0;

    @Override
	protected void onPause()
	{
		// Static, so code without a reference to this activity can read it.
		isPaused = true;
		if (AppConfig.floatingWindowEnabled) {
			FloatingWindowService.toggleFloatingWindow(false);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		isPaused = false;
		LinkDeviceAddActivity.fragmentLocked = false;
		WAApplication app = (WAApplication)getApplication();
		app.acquireMulticastLock();

		if (AppConfig.floatingWindowEnabled && viewPager != null) {
			// The floating window shows on every tab except the dashboard (tab id 2) and is
			// hidden on pause and stop.
			if (currentTab != 2) {
				FloatingWindowService.toggleFloatingWindow(true);
            } else {
                FloatingWindowService.toggleFloatingWindow(false);
            }
        }
		
		// The first resume never resets. Only later resumes with staleDevices set do.
		if (WAApplication.staleDevices && resumedOnce) {
			showDeviceListPage(true);
			resetAppState();
		}
		resumedOnce = true;
	}
	
	@Override
	protected void onStop() {
		if (AppConfig.floatingWindowEnabled) {
			FloatingWindowService.toggleFloatingWindow(false);
		}
		super.onStop();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof UpdateEvent) {
			final UpdateEvent e = (UpdateEvent) data;
			if (e.getType() == EventType.TYPE_SLIDE_TO_DEVICELIST) {
				// The handler was created with the activity on the main thread, so selectTab runs
				// there whichever thread notified the event bus.
				handler.post(new Runnable() {
					@Override
					public void run() {
						selectTab(2);
					}
				});
			}
		} else if (data instanceof ActionEvent) {
			final ActionEvent e = (ActionEvent) data;
			e.getData();
		}
	}
	
	public void setPlayerController(AppSettings controller) {
		playerController = controller;
	}

	/**
	 * Registers only tab id 2, backed by DashboardFragment, and makes it the default.
	 */
	@Override
	protected int initTabs(List<TabInfo> lstTabInfo) {
		int defTabIdx = 2;
		lstTabInfo.add(new TabInfo(2, "right_page", DashboardFragment.class));        		
		return defTabIdx;
	}
	
	public void showHomePage(boolean triggerEvent) {
		selectTab(0);
	}

}
