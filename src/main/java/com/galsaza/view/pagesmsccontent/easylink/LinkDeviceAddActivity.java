/*
 * Hosts the device setup flow as a series of fragments in one frame, with the first one chosen
 * from the launching intent's extras. showStep turns a LinkStep into a fragment through
 * createFragment and passes it to replaceFragment, which commits the swap on the UI thread. Public
 * static fields keep flow state that outlives any one instance and can be read without a reference
 * to the activity. The back key goes to the current step's onPrevClick, leaving from the search
 * page takes a double press, and the Alexa and upgrade pages get no back action from this class.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import config.AppConfig;

import com.app.data.AppStatus;
import com.player.common.logging.debug.DebugLog;
import com.data.model.ApScanItem;
import com.data.model.DeviceItem;
import com.app.data.settings.AppSettings;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StorageHelper;
import com.galsaza.utils.systembar.SystemBarHelper;
import com.galsaza.view.pagesmsccontent.amazon.AlexaFarFieldOptionFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaFinalFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaLanguageFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSplashFragment;
import com.galsaza.view.pagesmsccontent.amazon.AmazonLoginFragment;
import com.galsaza.view.pagesmsccontent.amazon.AmazonLoginSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble.fragment.BleConnConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble.fragment.BleDeviceListFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble.fragment.BlePasswordFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble.fragment.BleWpsFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectLinkWifiSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectNetworkListFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectOtherFragment;
import com.galsaza.view.pagesmsccontent.easylink.core.search.SearchFragment;
import com.galsaza.view.pagesmsccontent.upgrade.DeviceReadyPage;
import com.galsaza.view.pagesmsccontent.upgrade.DeviceUpgradeFragment;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class LinkDeviceAddActivity extends FragmentActivity {

    /**
     * Static, so these values stay set across instances of the activity until something resets
     * them.
     */
    public static boolean isDirectLink = false;
    public static String ssid = "", password = "";

    public static boolean isLinkCompleted;
    public String title;

    public static boolean autoStart = true;

    public String hint = "";

    /**
     * Static like the fields above, so the device and scan entry chosen during setup remain
     * reachable after this activity finishes.
     */
    public static DeviceItem linkDevice;
    public static ApScanItem linkInfo;

    public static boolean searchStarted = false;
    /**
     * Reset to false by every showStep call through clearFragmentLock.
     */
    public static boolean fragmentLocked = false;
    public static boolean retryCount = false;
    /** BLE setup failures since the WPS or Alexa-configure page; the second leads to AlexaConfigureFragment. */
    public static int pageIndex = 0;
    /** True between onResume and onStop, so the dashboard does not open this activity again. */
    public static boolean isActive = false;
    public static int timeout = 0;
    public boolean isRetrying = false;
    public String deviceName = "";

    public static boolean isConfigured = false;

    public static boolean isVisible = true;
    List<Fragment> nextFragmentAfterNetworkConfig = new ArrayList<>();

    /**
     * Names each screen of the flow; showStep turns a constant into its fragment through
     * createFragment.
     */
    public enum LinkStep {
        LINK_DEVICES_SEARCH("device search for 2 seconds"),
        LINK_CANNOT_FIND_SPEAKER("cannot find any device"),
        LINK_HK_READY_UPGRADE("ready for device upgrade"),
        LINK_HK_UPGRADING("upgrading"),
        LINK_HK_UPGRADE_SUCCESSFULLY("upgrade successfully"),
        LINK_HK_BLE_WPS("show wps for BLE"),
        LINK_HK_BLE_LIST("show devices for BLE"),
        LINK_HK_BLE_PWD("input password for BLE"),
        LINK_HK_BLE_CONFIG("input password for BLE"),
        LINK_ALEXA_READY("Alexa login for BLE"),
        LINK_HK_DIRECT_WIFISEETING("show hint for direct-link"),
        LINK_HK_DIRECT_SELECTNETWORK("select network for direct-link"),
        LINK_HK_DIRECT_NETWORKCONFIG("config in direct-link"),
        LINK_HK_DIRECT_OTHER("other network"),
        LINK_ALEXA_LANGUAGE("choose language of Alexa");

        LinkStep(String desc) {
        }
    }

    /**
     * Device held by this instance; setDevice also publishes it as the application's current
     * device.
     */
    private DeviceItem device;

    public DeviceItem getDevice() {
        return device;
    }

    /**
     * Writing WAApplication.instance.currentDevice matters because onCreate's upgrade and Alexa
     * branches read that application field, not this one, when they build their fragments.
     */
    public void setDevice(DeviceItem device) {
        this.device = device;
        WAApplication.instance.currentDevice = device;
    }

    /**
     * overridePendingTransition is called after finish so the closing activity slides out to the
     * right.
     */
    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any fragment is placed into R.id.vlink_add_frame.
        setContentView(R.layout.act_link_add);
        setupWindow();
        // 看是要进入哪个flow
        Intent intent = getIntent();
        // Without an intent the frame stays empty.
        if (intent == null) {
            return;
        }

        // Extras are tested in this order and the first one present wins: an intent carrying both
        // isAlexaLanguage and ready_upgrade opens the language step. The showStep branches add no
        // back-stack entry. The ready_upgrade and Alexa splash branches add theirs without
        // animation. This decides which half of onKeyDown handles back on the first screen.
        boolean isVlinkLoader = intent.hasExtra("LinkLoader");
        if (isVlinkLoader) {
            /* 直接进入Link 的Loading
             */
            if (!searchStarted) {
                showStep(LinkStep.LINK_DEVICES_SEARCH, false);
            }
        } else if (intent.hasExtra("isAlexaLanguage")) {
            showStep(LinkStep.LINK_ALEXA_LANGUAGE, false);
        } else if (intent.hasExtra("AlexaReadyInfo")) {
            // Shows the Alexa ready-info step.
            showStep(LinkStep.LINK_ALEXA_READY, false);
        } else if (intent.hasExtra("ready_upgrade")) {
            DeviceReadyPage fragment = new DeviceReadyPage();
            fragment.setDevice(WAApplication.instance.currentDevice);
            fragment.setFromSettings(false);
            replaceFragment(fragment, true, false);
        } else if (intent.hasExtra("harman_alexa")) {
            AlexaSplashFragment fragment = new AlexaSplashFragment();
            fragment.setSetupCallback(WAApplication.instance.currentDevice);
            fragment.setFromSettings(false);
            replaceFragment(fragment, true, false);
        } else if (intent.hasExtra("harman_alexa_splash")) {
            AlexaSplashFragment fragment = new AlexaSplashFragment();
            fragment.setSetupCallback(WAApplication.instance.currentDevice);
            fragment.setFromSettings(false);
            // The extra must be an AppSettings, because it is cast to that type.
            if (intent.getSerializableExtra("harman_alexa_splash") != null) {
                fragment.setProfile((AppSettings) intent.getSerializableExtra("harman_alexa_splash"));
            }
            replaceFragment(fragment, true, false);
        } else if (intent.hasExtra("cannot_find_speaker")) {
            // Uses the three-argument form, so this screen appears without the slide animation.
            showStep(LinkStep.LINK_CANNOT_FIND_SPEAKER, false, false);
        } else {
            /* 进入BLE Wifi 的config
             */
            showStep(LinkStep.LINK_HK_BLE_WPS, false);
        }

    }

    /**
     * Every step falls into the default case, so each showStep call clears fragmentLocked before
     * its fragment is created.
     */
    private void clearFragmentLock(LinkStep step) {
        switch (step) {
            default:
                fragmentLocked = false;
                break;
        }
    }

    /**
     * isTranslucentSupported returns false, so only the soft-input mode is set and the window is
     * neither resized nor panned for the keyboard. The status-bar tinting below is reached only
     * when that method returns true.
     */
    private void setupWindow() {
        if (!isTranslucentSupported()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);

            SystemBarHelper tintManager = new SystemBarHelper(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTranslucentStatus(true);

            tintManager.setStatusBarTintResource(0);
            tintManager.setNavBarTintResource(0);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Pushes the first two children of the header down by the status-bar height so they clear a
     * translucent status bar. The view must be a ViewGroup with at least two children whose
     * context is an Activity. The method returns at once while isTranslucentSupported is false.
     */
    public static void translateHeaderMenu(View headerMenuView) {
        if (!isTranslucentSupported()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarHelper tintManager = new SystemBarHelper((Activity) headerMenuView.getContext());
            int statusBarHeight = tintManager.getConfig().getPixelInsetTop(false);

            ViewGroup headerMenu = (ViewGroup) headerMenuView;
            com.actionbarsherlock.internal.nineoldandroids.view.animation.AnimatorProxy.wrap(headerMenu.getChildAt(0)).setTranslationY(statusBarHeight);
            com.actionbarsherlock.internal.nineoldandroids.view.animation.AnimatorProxy.wrap(headerMenu.getChildAt(1)).setTranslationY(statusBarHeight);
        }
    }

    /**
     * Steps without a case here return null: the two upgrade-progress
     * steps. replaceFragment ignores null, so showing one of them leaves the current screen in
     * place.
     */
    private Fragment createFragment(LinkStep step) {
        // Each call builds a new fragment, so revisiting a step starts it with fresh state.
        switch (step) {
            case LINK_DEVICES_SEARCH:
                return new SearchFragment();
            case LINK_ALEXA_READY:
                return new AlexaReadyInfoFragment();
            case LINK_ALEXA_LANGUAGE:
                return new AlexaLanguageFragment();
            case LINK_HK_BLE_WPS:
                return new BleWpsFragment();
            case LINK_HK_BLE_LIST:
                return new BleDeviceListFragment();
            case LINK_HK_BLE_PWD:
                return new BlePasswordFragment();
            case LINK_HK_BLE_CONFIG:
                return new BleConnConfigFragment();
            case LINK_HK_READY_UPGRADE:
                return new DeviceReadyPage();
            case LINK_CANNOT_FIND_SPEAKER:
                return new CannotFindSpeakerFragment();
            case LINK_HK_DIRECT_WIFISEETING:
                return new DirectLinkWifiSettingFragment();
            case LINK_HK_DIRECT_SELECTNETWORK:
                return new DirectNetworkListFragment();
            case LINK_HK_DIRECT_OTHER:
                return new DirectOtherFragment();
            case LINK_HK_DIRECT_NETWORKCONFIG:
                // The network-config step is the only one set up before it is returned, with
                // setConnectPending(true) on the new DirectLinkFragment.
                DirectLinkFragment networkFragment = new DirectLinkFragment();
                networkFragment.setConnectPending(true);
                return networkFragment;
        }
        return null;
    }

    /**
     * Adds the step to the back stack; the slide animation follows the two-argument
     * replaceFragment rule and is skipped only for the BLE WPS page.
     */
    public void showStep(LinkStep step) {
        clearFragmentLock(step);
        Fragment fragment = createFragment(step);
        replaceFragment(fragment, true);
    }

    public void showStep(LinkStep step, boolean addToBackStack) {
        clearFragmentLock(step);
        Fragment fragment = createFragment(step);
        replaceFragment(fragment, addToBackStack);
    }

    /**
     * Animation here depends only on withAnimation, not on the fragment type.
     */
    public void showStep(LinkStep step, boolean addToBackStack, boolean withAnimation) {
        clearFragmentLock(step);
        Fragment fragment = createFragment(step);
        replaceFragment(fragment, addToBackStack, withAnimation);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                        || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        DebugLog.attachContext(this);
                        if (AppStatus.isFirstStart())
                            StorageHelper.init(AppConfig.storagePermissionFlag);
                    }
                }
            }
        }
    }

    /**
     * Always false, which switches off the translucent status-bar code in setupWindow and
     * translateHeaderMenu.
     */
    public static boolean isTranslucentSupported() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        ((WAApplication) getApplication()).acquireMulticastLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * Runs the swap through runOnUiThread, so it can be called from background callbacks and runs
     * at once when already on the UI thread. A null fragment is ignored. Every fragment except
     * BleWpsFragment gets the slide animation for both entering and popping.
     */
    public void replaceFragment(final Fragment fragment, final boolean addToBackStack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment == null) return;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (transaction == null) return;
                if (!(fragment instanceof BleWpsFragment))
                    transaction.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out, R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
                // replace removes whatever fragment is in the frame, so only one step is shown at
                // a time.
                transaction.replace(R.id.vlink_add_frame, fragment);
                if (addToBackStack) transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    /**
     * Same steps as the two-argument form, but the animation is set only when withAnimation is
     * true, whatever the fragment type.
     */
    public void replaceFragment(final Fragment fragment, final boolean addToBackStack, final boolean withAnimation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment == null) return;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (transaction == null) return;
                if (withAnimation)
                    transaction.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out, R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
                transaction.replace(R.id.vlink_add_frame, fragment);
                if (addToBackStack) transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * were; with on false, a set bit is removed by ANDing with its complement.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean                    on) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    /**
     * Time of the last back press on the search page that showed the exit toast; reset to 0 once a
     * double press finishes the activity.
     */
    long lastBackPressTime = 0;

    /**
     * The back key is handled according to the fragment in the frame and whether the back stack
     * has entries; all other keys get the default handling at the end.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // With entries on the stack, the Alexa and upgrade pages listed next return
                    // false, so this method neither steps back nor finishes for them.
                    if (fragment instanceof EasyLinkStepFragment) {
                        if (fragment instanceof DeviceUpgradeFragment || fragment instanceof AlexaReadyInfoFragment || fragment instanceof DeviceReadyPage
                                || fragment instanceof AmazonLoginFragment || fragment instanceof AlexaLanguageFragment
                                || fragment instanceof AmazonLoginSuccessFragment || fragment instanceof AlexaFarFieldOptionFragment
                                || fragment instanceof AlexaFinalFragment || fragment instanceof DeviceReadyPage) {
                            return false;
                        }
                        // Other setup steps go back through their own onPrevClick rather than a
                        // back-stack pop.
                        if (!(fragment instanceof SearchFragment)) {
                            ((EasyLinkStepFragment) fragment).onPrevClick();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Two presses at most 2000 ms apart finish the activity. A press at
                            // 10000 ms stores the time and shows the exit toast. A press at 11500
                            // ms then finishes; a press at 12500 ms instead shows the toast again
                            // and restarts the window.
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastBackPressTime <= 2000) {
                                WAApplication.instance.imageLoaderReady = true;
                                lastBackPressTime = 0;
                                finish();
                                return true;
                            } else {
                                lastBackPressTime = currentTime;
                                WAApplication.instance.showToast(this, true, getString(R.string.harman_exitapp));
                                return true;
                            }
                        }
                    } else if (fragment instanceof AlexaSplashFragment) {
                        AlexaSplashFragment fm = (AlexaSplashFragment) fragment;
                        fm.finishActivity();
                        return true;
                    }
                } else {
                    // Here the fragment is assumed to be an EasyLinkStepFragment; any other type
                    // fails the cast. An empty frame keeps the default back handling.
                    if (fragment == null) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (!(fragment instanceof SearchFragment)) {
                        ((EasyLinkStepFragment) fragment).onPrevClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastBackPressTime <= 2000) {
                            WAApplication.instance.imageLoaderReady = true;
                            lastBackPressTime = 0;
                            finish();
                            return true;
                        } else {
                            lastBackPressTime = currentTime;
                            WAApplication.instance.showToast(this, true, getString(R.string.harman_exitapp));
                            return true;
                        }
                    }
                }

                // Reached for a fragment of any other type while the back stack has entries, so
                // the press is left unhandled here.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
