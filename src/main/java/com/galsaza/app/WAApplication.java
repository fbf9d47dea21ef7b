/*
 * Application object that starts the app's device discovery and keeps process-wide state, which
 * other classes reach through static fields and the static instance. onCreate sets instance first
 * and starts a 3-second timer that holds the Wi-Fi multicast lock while the app is in the
 * foreground and releases it in the background. It then binds the UPnP service with a
 * DlnaRegistryListener, starts a 5-second registry refresh gated by scanEnabled, registers a
 * connectivity receiver that keeps groupMode current, sets up the image loader and browses mDNS
 * for "_linkplay._tcp" services. The multicast lock methods set and clear scanEnabled, so registry
 * refreshes follow the foreground state. The class also offers UI helpers: toasts throttled
 * through LocationThread and PostRunnable when called off the main thread, and one shared loading
 * dialog driven on the UI thread by three show methods. exitApp stops these pieces and ends the
 * process with System.exit.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Looper;
import android.provider.Settings;
import android.util.LruCache;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import config.AppConfig;
import appconfig.LogSetup;
import com.app.data.PlayHistoryLoader;
import com.app.data.Singleton;
import com.h.crash.CrashHandler;
import com.player.common.logging.debug.DebugLog;
import com.galsaza.quality.QualityPrefs;
import com.galsaza.skin.SkinPathHolder;
import com.data.db.ConfigDatabaseHelper;
import com.data.model.DeviceItem;
import com.data.model.DeviceListManager;
import com.app.data.event.EventBus;
import com.app.data.source.SourceRepository;
import com.h.ui.dialog.LoadingDialog;
import com.h.ui.dialog.ToastHelper;
import com.app.core.net.ForegroundMonitor;
import com.discovery.mdns.browse.ServiceBrowser;
import com.app.core.net.ServiceListener;
import com.discovery.mdns.config.DiscoveryConfig;
import com.app.core.util.Logger2;
import com.c.a.d.ServiceInfo;
import com.libdebug.LogCatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.support.core.init.ModuleInitializer;
import com.galsaza.Harman.R;
import com.galsaza.service.DlnaPlayerController;
import com.galsaza.service.DlnaRegistryListener;
import com.galsaza.service.DeviceStore;
import com.galsaza.service.PingServiceBinder;
import com.galsaza.service.PingThreadRegistry;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.UpnpServiceManager;
import com.galsaza.service.ipscan.IPScanService;
import com.galsaza.service.upnp.control.DeviceRemover;
import com.galsaza.utils.AlarmUtils;
import com.galsaza.utils.StartupHelper;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.floatingwindow.FloatingWindowService;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.android.AndroidUpnpService;

public class WAApplication extends Application implements ForegroundMonitor.ForegroundListener, ServiceListener, Logger2.LogListener {
    public static int pollingCount = 0;
    /**
     * When true, background ticks of the poll timer skip the stale check and the lock release, and
     * releaseMulticastLock returns at once, so the lock and scanEnabled stay as they are.
     */
    public static boolean suspended = false;
    /**
     * Rewritten every 3 seconds by the poll timer from isAppInForeground.
     */
    public static boolean inForeground = true;
    /**
     * Set once the app has been in the background for over 56 s; nothing in this class sets it
     * back to false.
     */
    public static boolean staleDevices = false;
    public static boolean upnpStarted = false;
    /**
     * Set for the 500 ms reset window of MusicContentPagersActivity.resetAppState; while set,
     * PingService records each reachable uuid in sharedStrings.
     */
    public static boolean resetInProgress = false;
    /**
     * When true, DashboardFragment.refreshDeviceList does nothing.
     */
    public static boolean refreshDisabled = false;
    /**
     * Read by DlnaPlayerController's timers: modes 0, 1 and 2 poll the players, and only mode 1
     * advances the play position of the current device.
     */
    public static int connectionMode = 0;
    public static GroupManager groupManager = new GroupManager();
    public static ConcurrentHashMap<String, String> sharedStrings = new ConcurrentHashMap<>();
    /**
     * Assigned at the end of onCreate, so it is null for any code run earlier in startup.
     */
    public static Resources resources;
    public static boolean debugEnabled = false;
    /**
     * Assigned at the start of onCreate; initComponents, the connectivity receiver and the dialog
     * helpers all reach the app through it, so it must be set before they run.
     */
    public static WAApplication instance;
    /**
     * Created in initComponents; releaseServices calls through it, so that method needs
     * initComponents to have run.
     */
    public static DlnaRegistryListener deviceService;
    /**
     * Read and written only through the synchronized getListener and setPlayerController.
     */
    private DlnaPlayerController listener = null;
    /**
     * Created on the first startPeriodicScan call; exitApp cancels it but does not null it.
     */
    Timer scanTimer = null;
    /**
     * mDNS browser created in onCreate and null until then; exitApp releases it.
     */
    ServiceBrowser pushClient;
    public String appId;
    /**
     * Countdown behind showTimedDialog; null until the first timed dialog is created.
     */
    private CountDownTimer loadingCountDown;
    /**
     * Starts true, so registry refreshes can run before the first poll tick; after that
     * acquireMulticastLock sets it and releaseMulticastLock clears it.
     */
    private boolean scanEnabled = true;
    private WifiManager wifiManager;
    public String versionNameCache = "";
    public DeviceItem currentDevice;
    public DeviceItem previousDevice = null;
    public DeviceItem selectedDevice = null;
    /**
     * The device just set up, selected on the dashboard once it shows up there.
     */
    public DeviceItem pendingDevice = null;
    /**
     * True when the phone is not on a speaker's own access point (set from the Wi-Fi state):
     * every speaker that reports itself a master is one, and group members (slaves) are handled
     * through their master.
     */
    public boolean groupMode = false;
    /**
     * While true, a slave's transport state is not polled.
     */
    public boolean connecting = false;
    /**
     * Auto-upgrade time in 12-hour form (amPm 0 for AM, 1 for PM).
     */
    public int hour;
    public int minute;
    public int amPm;
    public String currentSsid = "";
    public int screenWidth;
    public boolean imageLoaderReady = false;
    public String lastSsid = "";
    public String timeZoneOffset = "+0";
    public boolean wifiConnected;
    public int refreshCounter = 0;
    public int skipCounter = 0;
    public SourceRepository sourceRepository = null;
    public int retryCount;
    public int timeoutCount;
    public int pendingCount;
    public int activeCount;
    public SkinPathHolder skinPath = new SkinPathHolder();
    /**
     * Starts at construction time, so PostRunnable drops a background-thread toast in the first
     * 2000 ms: constructed at t, a toast at t+1500 gives 1500, which is not over 2000, so it is
     * skipped.
     */
    long lastToastTime = System.currentTimeMillis();
    /**
     * Time of PostRunnable's latest check, whether or not a toast was shown.
     */
    long toastCheckTime = 0;
    /**
     * Created lazily by the first acquireMulticastLock; every access to it goes through
     * multicastLockGuard.
     */
    private WifiManager.MulticastLock multicastLock;
    /**
     * Single dialog shared by showLoadingDialog, showTimedDialog and showDialogWithCancel; it is
     * read and replaced only inside their UI-thread runnables.
     */
    LoadingDialog loadingDialog = null;
    /**
     * Time of the last foreground poll tick (set by acquireMulticastLock), or construction time
     * before any; the background check measures its 56 s from here.
     */
    private long lastActivityTime;
    private Timer pollTimer;

    /**
     * Each positive count makes the scan task skip one 5 s tick, decrementing the count.
     */
    private int scanSkipCount = 0;

    public SQLiteDatabase database;
    public AndroidUpnpService upnpService;
    public UpnpServiceManager upnpManager;
    /**
     * Serializes acquiring and releasing the multicast lock between the poll timer thread and
     * other callers.
     */
    private ReentrantLock multicastLockGuard;
    public static String loadImagesAction = "load_audio_images";
    public static String researchLoadImagesAction = "research_load_audio_images";
    public static String restartUpnpAction = "restart_upnpservice";
    public static boolean unusedFlag = false;

    static {
        new HashMap<>();
    }

    /**
     * Runs on the main thread for the actions registered in initComponents; only
     * CONNECTIVITY_ACTION changes any state.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        public void handleAction(String action) {
            if (action.equals(loadImagesAction)) {

            } else if (action.equals(researchLoadImagesAction)) {

            } else if (action.equals(restartUpnpAction)) {

            }
            return;
        }

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cnn_mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo.State wifi = cnn_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                // On a Wi-Fi connect, groupMode is recomputed before the broadcast goes out, so
                // the broadcast's receivers see the new value.
                if (wifi == NetworkInfo.State.CONNECTED) {
                    boolean newstate = !WifiUtils.isDeviceAccessPoint();
                    if (newstate != instance.groupMode) {
                        instance.groupMode = newstate;
                    }

                    WAApplication.this.sendBroadcast(new Intent("wifi  connected"));
                    instance.wifiConnected = true;

                } else if (wifi == NetworkInfo.State.DISCONNECTED) {

                    WAApplication.this.sendBroadcast(new Intent("wifi disconnected"));
                }
            }

            handleAction(action);
        }
    };

    /**
     * lastActivityTime starts here, so the first 56 s background window counts from construction.
     */
    public WAApplication() {
        this.multicastLockGuard = new ReentrantLock();
        this.lastActivityTime = System.currentTimeMillis();
        this.versionNameCache = "";
        this.scanSkipCount = 0;
    }

    /**
     * Static and synchronized on the class, so concurrent calls run one at a time. Devices are
     * removed from the registry listener by uuid while UpnpDeviceManager still lists them;
     * clearing that manager first would leave the loop nothing to remove. It ends by asking
     * EventBus to move the UI to the device list.
     */
    public static synchronized void releaseServices() {

        for (DeviceItem di : UpnpDeviceManager.getInstance().getAllDevices()) {
            deviceService.removeDeviceByUuid(di.uuid);
        }

        PingThreadRegistry.getInstance().stopAll();

        DeviceListManager.getInstance().clearGroupDevices();
        DeviceListManager.getInstance().clearDevices();
        UpnpDeviceManager.getInstance().clearDevices();
        DeviceStore.getInstance().clear();

        EventBus.getInstance().notifySlideToDeviceList();
    }

    /**
     * Runs from onCreate after instance is set, and writes instance.groupMode. The order is:
     * quality setting, config database, play history, device list manager, UPnP binding, IP scan,
     * periodic scan, receiver, starting groupMode, then the repeating alarm.
     */
    private void initComponents() {

        StartupHelper.init();

        // The quality loaded from QualityPrefs is stored in that static field before the UPnP
        // service is bound.
        org.teleal.cling.e.b.a.d.c_2.a = QualityPrefs.loadQuality(this);
        // Kept open for the life of the app; closeResources closes it.
        database = ConfigDatabaseHelper.open(getApplicationContext());

        new ModuleInitializer();
        // Play history is fetched on its own thread, so onCreate does not wait for it.
        Thread playHistoryThread = new Thread() {
            @Override
            public void run() {
                PlayHistoryLoader.getPlayHistory();
            }
        };
        playHistoryThread.start();

        DeviceListManager dm = DeviceListManager.getInstance();
        dm.init(this);

        upnpManager = new UpnpServiceManager(this);

        // Also stored in the static deviceService, which releaseServices uses to remove devices.
        deviceService = new DlnaRegistryListener(this);
        upnpManager.setRegistryListener(deviceService);

        upnpManager.bindUpnpService();
        // The IP scan's receiver turns IPSCAN_NOTIFY_DEVICE (the scan's and BLE setup's) into a search at the address.
        if (!AppConfig.ipScanDisabled) {
            startService(new Intent(this, IPScanService.class));
        }

        startPeriodicScan();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(loadImagesAction);
        intentFilter.addAction(researchLoadImagesAction);

        registerReceiver(networkReceiver, intentFilter);

        // The receiver updates groupMode only when connectivity changes, so the starting value is
        // taken here: not being on a speaker's access point gives true.
        boolean space = !WifiUtils.isDeviceAccessPoint();
        instance.groupMode = space;

        Singleton.init();
        imageLoaderReady = false;

        // Repeats every 10 * 1000 ms from now; exitApp cancels the alarm by the same action
        // string, so the two strings must match.
        AlarmUtils.startRepeating(this, System.currentTimeMillis(), 10 * 1000l, "com.galsaza.TIMER_ACTION_REPEATING", 0);
    }

    private void initLogging() {
        LogSetup.init();
    }

    /**
     * Sets enabled to true on each master device; an empty list changes nothing.
     */
    private void markDevicesStale() {
        List<DeviceItem> deviceList = UpnpDeviceManager.getInstance().getMasterDevices();
        if (!deviceList.isEmpty()) {
            for (int i = 0; i < deviceList.size(); i++) {
                final DeviceItem deviceItem = deviceList.get(i);
                deviceItem.enabled = true;
            }
        }
    }

    // Every 3 seconds: hold the multicast lock while in foreground, release it in background
    private void startPolling() {
        // Each tick runs on the Timer thread, the first one at once. Example: with the last
        // foreground tick at 100 s, background ticks at 103 to 154 s only release the lock. The
        // tick at 157 s (57 s > 56 s) sets staleDevices and calls markDevicesStale, and every
        // later background tick does so again until a foreground tick resets lastActivityTime.
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            public void run() {
                inForeground = isAppInForeground();

                if (inForeground) {
                    acquireMulticastLock();
                } else if (!suspended) {
                    long now = System.currentTimeMillis();
                    if (now - lastActivityTime > 56000) {
                        staleDevices = true;
                        markDevicesStale();
                    }
                    releaseMulticastLock();
                }
            }
        }, 0, 3 * 1000);
    }

    /**
     * A second call finds the field null and does nothing.
     */
    private void stopPolling() {

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate runs, so classes in them can load
        // during startup.
        MultiDex.install(this);
    }

    /**
     * Polling stops before the lock is released, so a poll tick cannot acquire the lock again
     * afterwards; the release is still skipped while suspended. The floating window is hidden on
     * Android M and later only when overlays are allowed, and always below M. System.exit does not
     * return.
     */
    public void exitApp() {

        if (pushClient != null) {
            pushClient.release();
        }

        if (AppConfig.logCatEnabled) {
            stopService(new Intent(WAApplication.this, LogCatService.class));
        }

        PingServiceBinder.unbind(this);

        stopPolling();
        releaseMulticastLock();

        if (scanTimer != null) {
            scanTimer.cancel();
        }

        UpnpDeviceManager.getInstance().stopStateMonitor();

        if (AppConfig.floatingWindowEnabled) {
            int bn = Build.VERSION.SDK_INT;
            if (bn >= Build.VERSION_CODES.M) {
                boolean bres = Settings.canDrawOverlays(WAApplication.this);
                if (bres) {
                    FloatingWindowService.toggleFloatingWindow(false);
                }
            } else {
                FloatingWindowService.toggleFloatingWindow(false);
            }
        }

        ImageLoader.getInstance().clearMemoryCache();

        AlarmUtils.cancel(this, "com.galsaza.TIMER_ACTION_REPEATING");

        System.exit(0);
    }

    /**
     * Any failure, such as the package not being found, returns the fallback text.
     */
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "No Version Name";
        }
    }

    /**
     * True only when a running process named like this package reports IMPORTANCE_FOREGROUND; a
     * null process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                int importance = appProcess.importance;
            }
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called on every foreground poll tick: it records the activity time, enables scanning and
     * makes sure the lock is held.
     */
    public void acquireMulticastLock() {
        lastActivityTime = System.currentTimeMillis();
        multicastLockGuard.lock();

        scanEnabled = true;
        // Created once and reused; its tag is the class's simple name.
        if (multicastLock == null) {
            wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock(WAApplication.class.getSimpleName());
        }

        // Multicast locks are reference counted by default, so acquiring only when not held keeps
        // a single count across repeated 3 s ticks, and one release drops it.
        if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }

        multicastLockGuard.unlock();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = WAApplication.this;

        ConnectivityManager cnn;
        cnn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        initLogging();
        instance = WAApplication.this;

        // Started before UPnP is bound, so its first tick already takes the multicast lock when
        // the app is in the foreground.
        startPolling();

        if (AppConfig.crashHandlerEnabled) {
            CrashHandler.getInstance().init(getApplicationContext());
        }

        sourceRepository = SourceRepository.getInstance();

        // Hides the floating window at startup, under the same overlay-permission check that
        // exitApp uses.
        if (AppConfig.floatingWindowEnabled) {
            int bn = Build.VERSION.SDK_INT;
            if (bn >= Build.VERSION_CODES.M) {
                boolean bres = Settings.canDrawOverlays(WAApplication.this);
                if (bres) {

                    FloatingWindowService.toggleFloatingWindow(false);
                }
            } else {
                FloatingWindowService.toggleFloatingWindow(false);
            }
        }

        initComponents();

        DebugLog.initLogger();

        PingServiceBinder.bind(this);

        // ImageLoader must be initialized before it is used to load any image.
        initImageLoader(getApplicationContext());

        // default display options for loaded images
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnFail(R.drawable.global_images);
        optionsBuilder.showImageOnLoading(R.drawable.global_images);
        optionsBuilder.showImageForEmptyUri(R.drawable.global_images);
        optionsBuilder.cacheInMemory(false);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.build();
        PingServiceBinder.bind(this);

        // Registered before pushClient is assigned, which is why onForeground and onBackground
        // check it for null.
        ForegroundMonitor.register(this, this);
        DiscoveryConfig cfg = new DiscoveryConfig.Builder().build();
        // This object is the service listener (onAdded, onUpdated, onRemoved) and, after
        // setLogListener, the log listener too.
        pushClient = new ServiceBrowser(this, this);
        pushClient.setConfig(cfg);
        pushClient.startDiscovery("_linkplay._tcp");
        pushClient.setLogListener(this);

        // One twelfth of the maximum heap in KB: a 256 MB heap gives 262144 / 12 = 21845.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 12;
        new LruCache<Object, Object>(memoryCacheSize) {
        };

        resources = getResources();
        // Display width in pixels at startup.
        screenWidth = resources.getDisplayMetrics().widthPixels;
    }

    /**
     * Nothing happens when shouldShow is false, and a null activity falls back to the application.
     * Off the main thread the toast goes through LocationThread and PostRunnable, which drop it if
     * another was shown within 2000 ms. On the main thread it shows at once, unthrottled, and does
     * not update lastToastTime.
     */
    public void showToast(final Activity activity, final boolean shouldShow, final String message) {
        Context context = activity;
        if (shouldShow) {

            if (activity == null) {
                context = instance;
            }

            if (Looper.myLooper() != Looper.getMainLooper()) {
                new LocationThread(this, context, message).start();
            } else {
                ToastHelper.makeToast(context, Toast.LENGTH_SHORT, message).show();
            }
        }
    }

    /**
     * Synchronized on this object together with setPlayerController, so every thread sees the
     * latest controller.
     */
    public synchronized DlnaPlayerController getListener() {
        return listener;
    }

    /**
     * While suspended it returns before touching scanEnabled or the lock, so registry refreshes
     * keep running. Otherwise it stops the refreshes and releases the lock if held; when no lock
     * has been created yet, only scanEnabled changes.
     */
    public void releaseMulticastLock() {
        if (suspended) {
            return;
        }

        multicastLockGuard.lock();
        scanEnabled = false;

        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }

        multicastLockGuard.unlock();
    }

    /**
     * Exceptions from closing the database or from unregistering the receiver, such as a receiver
     * that is not registered, are caught and ignored.
     */
    public void closeResources() {

        try {
            database.close();
        } catch (Exception ex) {
        }
        upnpManager.unbindUpnpService();

        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Each call schedules another task on the same timer, so repeated calls run several refresh
     * tasks that share scanSkipCount. A task starts after 1500 ms and repeats every 5000 ms. With
     * scanSkipCount 2, the ticks at 1.5 s and 6.5 s are skipped and the first refresh comes at
     * 11.5 s, provided scanEnabled is true and upnpManager is set.
     */
    public void startPeriodicScan() {

        if (scanTimer == null) {
            scanTimer = new Timer();
        }

        scanTimer.schedule(new TimerTask() {
                               public void run() {
                                   if (scanSkipCount > 0) {
                                       scanSkipCount--;
                                       return;
                                   }

                                   if (upnpManager != null && scanEnabled) {
                                       upnpManager.refreshRegistry();
                                   }
                               }
                           }
                , 1500, 5000);
    }

    /**
     * Thread priority 3, one cached size per image, a 4 * 1024 * 1024 = 4194304-byte memory cache,
     * newest requests first (LIFO), and images kept in memory at most 100 x 100.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCacheSize(4 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.memoryCacheExtraOptions(100, 100);

        ImageLoader.getInstance().init(config.build());

    }

    /**
     * Pauses and resumes mDNS browsing as ForegroundMonitor reports the app leaving and entering
     * the foreground.
     */
    @Override
    public void onBackground() {

        if (pushClient != null) {
            pushClient.pause();
        }

    }

    public int getRetryInterval() {
        return 60;
    }

    @Override
    public void onForeground() {
        if (pushClient != null) {
            pushClient.resume();
        }
    }

    @Override
    public void onAdded(ServiceInfo deviceItem) {
    }

    @Override
    public void onUpdated(ServiceInfo deviceItem) {
    }

    /**
     * Only removals are acted on: the service is handed to DeviceRemover, while added and updated
     * services are ignored here.
     */
    @Override
    public void onRemoved(ServiceInfo deviceItem) {
        DeviceRemover.removeDevice(deviceItem);
    }

    /**
     * Forwards the browser's log lines to DebugLog at info level.
     */
    @Override
    public void logMessage(String tag, String message) {
        DebugLog.logInfo(tag, message);
    }

    /**
     * Needs a non-null activity, and all dialog work runs on that activity's UI thread. Showing
     * updates the message of a dialog already on screen, or else creates a new non-cancelable
     * dialog for this activity. Exceptions are printed, not rethrown.
     */
    public void showLoadingDialog(final Activity activity, final boolean show, final String message) {
        if (activity == null) {
            return;
        }
        if (WAApplication.instance.getApplicationContext() == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (show) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessage(message);
                        } else {
                            loadingDialog = new LoadingDialog(activity);
                            loadingDialog.setMessage(message);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                        }
                    } else {

                        // Without this cancel, the countdown of an earlier showTimedDialog could
                        // fire later and dismiss a dialog shown after it.
                        if (loadingCountDown != null) {
                            loadingCountDown.cancel();
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Shows the loading dialog and dismisses it once timeoutMsecs has passed
    public void showTimedDialog(final Activity activity, final long timeoutMsecs, final String message) {
        if (activity == null) {
            return;
        }

        if (WAApplication.instance.getApplicationContext() == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // When a dialog is already showing, only the message changes, and any existing
                    // countdown restarts from its own original length, not from this call's
                    // timeoutMsecs. With no countdown, the dialog stays until it is hidden.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        if (loadingCountDown != null) {
                            loadingCountDown.cancel();
                            loadingCountDown.start();
                        }
                        loadingDialog.setMessage(message);
                    } else {
                        loadingDialog = new LoadingDialog(activity);
                        loadingDialog.setMessage(message);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        // Ticks every 1000 ms with nothing to do. After timeoutMsecs (for example
                        // 5000 ms), onFinish dismisses the dialog but leaves the field set, so the
                        // next show call finds it not showing and creates a new one.
                        loadingCountDown = new CountDownTimer(timeoutMsecs, 1000) {
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        };
                        loadingCountDown.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as showLoadingDialog, except that showCancel sets the message visibility, which
     * applies only when a new dialog is created, and hiding does not cancel the timed-dialog
     * countdown.
     */
    public void showDialogWithCancel(final Activity activity, final boolean show, final String message, final boolean showCancel) {
        if (activity == null) {
            return;
        }
        if (WAApplication.instance.getApplicationContext() == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (show) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessage(message);
                        } else {
                            loadingDialog = new LoadingDialog(activity);
                            loadingDialog.setMessage(message);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            loadingDialog.setMessageVisible(showCancel);
                            loadingDialog.show();
                        }

                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Removes every double quote, not only the outer ones, then trims; null stays null. Example: a
     * quoted SSID "Home" with a trailing space becomes Home.
     */
    public static String trimQuotes(String val) {
        return val != null ? val.replace("\"", "").trim() : null;
    }

    /**
     * Synchronized with getListener on this object.
     */
    public synchronized void setPlayerController(DlnaPlayerController value) {
        listener = value;
    }
}
