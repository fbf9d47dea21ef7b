/*
 * Runs the device dashboard screen, which pairs a ViewPager of per-device pages with a device
 * list, an edit mode that slides an options menu into view, and a menu item for the Alexa account.
 * Device notifications reach update(), which calls refreshDeviceList. That method posts to the
 * handler, builds the display list through the list adapter, passes it to updateDeviceList for the
 * pager, and then runs syncSelectedDevice to choose the page and set the current and selected
 * device on WAApplication.instance. Other code shares state through the public static flags, such
 * as inEditMode, isRefreshBlocked and masterUuidNames, and through fields of the application
 * object. onCreateView always runs findViews before setupListeners, because the listeners attach
 * to the views that findViews looks up. enterEditMode and exitEditMode are a matched pair: each
 * flips inEditMode, the pager margins, scrolling and the button animations back the other way.
 */
package com.galsaza.view.pagesmsccontent;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.velraria.adapter.DeviceListAdapter;
import com.velraria.adapter.DevicePagerAdapter;
import com.data.model.DeviceItem;
import com.data.model.DeviceListManager;
import com.h.e.device.ActionData;
import com.h.e.device.ActionEvent;
import com.h.e.device.DeviceActionNotifier;
import com.app.data.settings.AlexaLoginResult;
import com.app.data.settings.AppSettings;
import com.core.model.menu.MenuModel;
import com.h.e.playback.PlayAllNotifier;
import com.h.alexa2.AlexaCallback;
import com.h.alexa2.AlexaPresenter;
import com.h.alexa.AlexaApi;
import com.player.common.media.albumart.AlbumArtLoader;
import com.h.ui.dialog.LinkOkNewDialog;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.PingThreadRegistry;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.UpgradeChecker;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SelectDeviceActivity;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.DeviceOptionMenuActivity;
import com.wiimu.util.AppLogger;

import config.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.model.meta.Device;

/**
 * Registers as an Observer in onCreate and unregisters in onDestroy. The static fields below
 * belong to the class, not to an instance, so their values outlive any one fragment and stay
 * visible to all code in the process.
 */
@SuppressLint("NewApi")
public class DashboardFragment  extends ImageCacheFragment implements Observer{

    // 全局静态标志位: true=编辑模式(Options 菜单打开), false=正常模式
    public static boolean inEditMode = false;
    public static boolean isSetupMode = false;
    public static boolean isSyncing = false;
    public static boolean isMenuToggleOn = false;
    public static HashMap<String, Boolean> deviceCheckedStates = new HashMap<String, Boolean>();
    // 全局记录所有 master 设备的 uuid -> name 映射
    public static Map<String, String> masterUuidNames = new HashMap<String, String>();

    public static boolean isLoading = false;

    // 为 true 时 refreshDeviceList/syncSelectedDevice 不做任何刷新
    public static boolean isRefreshBlocked = false;

    public static String pendingUuid       = "";
    public static String pendingSourceName = "";

    /**
     * Written by the login-status callbacks in enterEditMode and by signOutAlexa. The Alexa menu
     * item branches on it: true opens the sign-out dialog, false starts the login activity.
     */
    private boolean isAlexaLoggedIn = false;
    /**
     * Becomes true only after the profile check returns a non-null AppSettings. A later tap on Log
     * In then sends that profile, read back from the host activity, instead of the plain boolean
     * extra.
     */
    private boolean isAlexaSplashed = false;

    /**
     * Both notifiers hold this fragment from here until the deleteObserver calls in onDestroy, so
     * update() can be called at any point between those two lifecycle methods.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        WAApplication sharedApp = WAApplication.instance;
        // signOutAlexa, the More button and enterEditMode later read strings through this field,
        // so it must be set here before any of them runs.
        resources = sharedApp.getResources();
        resources.getString(R.string.drag_msg_release_to_cancel);
        resources.getString(R.string.drag_msg_release_to_sync_play);
        resources.getString(R.string.drag_msg_release_to_async_play);

        PlayAllNotifier.getInstance().addObserver(this);
        DeviceActionNotifier.getInstance().addObserver(this); // 订阅设备上下线等通知
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached in rootView and reused on later onCreateView calls. A reused
        // view still attached to an old parent is removed from it first, because Android throws if
        // a view that already has a parent is added to another one.
        if (rootView == null){
            this.rootView = inflater.inflate(this.getLayoutId(), null);
        } else if (rootView.getParent() != null)
        {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // The views may be reused, but findViews still builds a new pager adapter, image loader
        // and list adapter on every call. setupListeners has to follow it because it attaches
        // listeners to the views found there.
        findViews();
        setupListeners();
        this.onViewInitialized();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns the only layout this class inflates. Because it is protected, a subclass can
     * override it to inflate a different layout with the same view ids.
     */
    protected int getLayoutId(){
        return R.layout.frag_menu_content_right;
    }

    /**
     * Held across view recreation so onCreateView can hand back the same hierarchy instead of
     * inflating a new one.
     */
    View rootView;

    private DashBoardViewPager devicePager;

    private LinearLayout dotIndicatorLayout;
    DeviceListAdapter deviceAdapter;
    private DevicePagerAdapter pagerAdapter;
    private Button backButton;
    private Button addButton;
    private RelativeLayout reviewButton;
    private RelativeLayout dashboardMain;
    private RelativeLayout deviceListLayout;
    private RelativeLayout firstStartLayout = null;
    private RelativeLayout pendingLayout = null;
    Button moreButton;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     * refreshDeviceList, update, signOutAlexa and the More button post through it, so their work
     * runs on that thread.
     */
    Handler handler = new Handler();

    private AlbumArtLoader taskHelper = null;  // 图片加载器,通过 DeviceListAdapter.setImageLoader() 传入 adapter

    private boolean isRefreshing = false;   // 为 true 时 update() 不触发 refreshDeviceList()

    private RelativeLayout scrollHeader;
    private LinearLayout optionMenuLayout;
    private Resources resources = null;
    private RelativeLayout menuItem01Layout;        // 第一个菜单项的容器布局
    private ToggleButton menuItem01Toggle;
    private android.widget.TextView line1Text;
    private android.widget.TextView menuItem02Text;
    private android.widget.TextView menuItem03Text;
    private android.widget.TextView menuItem04Text;  // Alexa Log In 菜单项
    private android.widget.TextView lightText;         // Music Light 菜单项文字


    private String selectedDeviceUuid;			// 当前选中设备的 UUID
    /**
     * Recomputed in updateDeviceList and syncSelectedDevice. onPageSelected reads it to decide
     * whether to clear the dots or redraw them.
     */
    private int pageCount;						// ViewPager 的总页数

    /**
     * 恢复 Back/More/Add 按钮可点击状态并隐藏首次启动布局
     */
    private void enableMainButtons() {
        backButton.setEnabled(true);
        moreButton.setEnabled(true);
        addButton.setEnabled(true);
        RUDY_ViewPagerCompat.bScrollLeftRight = true;
        // Reads firstStartLayout and the three buttons, so it can only run after findViews has
        // looked them up. findViews calls it as its last step.
        firstStartLayout.setVisibility(View.GONE);
    }

    // ========================== 初始化方法 ==========================

    public void findViews() {
        this.moreButton = rootView.findViewById(R.id.vmore);
        this.firstStartLayout = rootView.findViewById(R.id.vfirst_start_layout);
        this.scrollHeader = rootView.findViewById(R.id.scrollHeader);
        if (this.pendingLayout != null) this.pendingLayout.setVisibility(View.GONE);
        this.backButton = rootView.findViewById(R.id.vback);
        this.reviewButton = rootView.findViewById(R.id.vreview);
        this.dotIndicatorLayout = rootView.findViewById(R.id.device_list_point);
        this.devicePager = rootView.findViewById(R.id.device_list);
        this.addButton = rootView.findViewById(R.id.vadd);
        this.dashboardMain = rootView.findViewById(R.id.dashboard_main);
        this.deviceListLayout = rootView.findViewById(R.id.device_list_layout);

        // Options 菜单相关 View
        this.optionMenuLayout = rootView.findViewById(R.id.option_menu);
        this.menuItem01Layout = rootView.findViewById(R.id.menu_item01);
        this.menuItem01Toggle = rootView.findViewById(R.id.menu_item01_btn);
        this.line1Text = rootView.findViewById(R.id.line1);
        this.menuItem02Text = rootView.findViewById(R.id.menu_item02);
        this.menuItem03Text = rootView.findViewById(R.id.menu_item03);
        this.menuItem04Text = rootView.findViewById(R.id.menu_item04);
        this.lightText = rootView.findViewById(R.id.txt_light);

        // The pager keeps three pages on each side of the current one alive, so getFragment can
        // reach neighbouring pages without their being rebuilt.
        devicePager.setOffscreenPageLimit(3);
        // A new adapter is created each time findViews runs. It is attached to devicePager only
        // later, by setAdapter in updateDeviceList.
        pagerAdapter = new DevicePagerAdapter(getActivity().getSupportFragmentManager());
        // The all-checked state is the reverse of edit mode: every page is checked in normal mode
        // and none is while editing. onResume, refreshDeviceList and updateDeviceList apply the
        // same rule again.
        pagerAdapter.setAllChecked(!inEditMode);
        // The previous loader is stopped before its only reference is replaced here; otherwise
        // nothing could stop it later.
        if (taskHelper != null)
            taskHelper.stop();
        taskHelper = new AlbumArtLoader(getActivity());
        deviceAdapter = new DeviceListAdapter(getActivity(), this);
        deviceAdapter.setImageLoader(taskHelper);
        ((android.widget.ListView) rootView.findViewById(R.id.vlist)).setAdapter(deviceAdapter);
        // Must follow the lookups above, since enableMainButtons dereferences the buttons and
        // firstStartLayout.
        enableMainButtons();
        // More 按钮不显示
        moreButton.setVisibility(View.GONE);

    }

    public void setupListeners() {
        // The menu listeners go on views that findViews set, so this depends on findViews having
        // run first.
        bindMenuListeners();

        // ViewPager 翻页监听器
        devicePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With no pages the dots are cleared and hidden. Otherwise every dot is redrawn:
                // position 2 of 4 gives a white dot at index 2 and gray dots at 0, 1 and 3.
                if (pageCount == 0) {
                    dotIndicatorLayout.removeAllViews();
                    dotIndicatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    updatePageIndicator(position, pageCount);
                }
                // The radar on the newly shown page is visible only outside edit mode.
                pagerAdapter.getFragment(position).setRadarVisible(!inEditMode);

                DeviceItem item = pagerAdapter.getDevices().get(position);
                if (item != null) {
                    // 保存当前选中设备的 uuid,刷新列表时用于同步 ViewPager 页面位置
                    selectedDeviceUuid = item.uuid;
                    // Selecting a page makes its device both the current and the selected device
                    // on the application object. enterEditMode and the Alexa calls read these
                    // later.
                    WAApplication.instance.currentDevice = item;
                    WAApplication.instance.selectedDevice = item;
                    String model = item.model;
                    // Astra 型号隐藏 Light 选项
                    if (model != null && model.toUpperCase().contains("Astra".toUpperCase())) {
                        menuItem01Layout.setVisibility(View.GONE);
                        line1Text.setVisibility(View.GONE);
                        // When the first menu item is hidden, the second item takes the shaped
                        // drawable so the top of the menu keeps its outline. When the first item
                        // is shown, the second gets the flat background colour instead.
                        menuItem02Text.setBackground(WAApplication.instance.getResources().getDrawable(R.drawable.shape_optionmenu));
                    } else {
                        menuItem01Layout.setVisibility(View.VISIBLE);
                        line1Text.setVisibility(View.VISIBLE);
                        menuItem02Text.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.harman_optionmenu_background));
                    }
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        // 触摸事件透传给 ViewPager
        deviceListLayout.setOnTouchListener (new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwarding the touch to the pager lets a swipe that starts on the surrounding
                // layout still turn pages.
                return devicePager.dispatchTouchEvent(event);
            }
        });

        // Done 按钮——退出编辑模式
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { exitEditMode(); }
        });

        // Edit 按钮——进入编辑模式
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { enterEditMode(); }
        });

        // More 按钮——搜索新设备
        moreButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止多次点击
                moreButton.setEnabled(false);
                WAApplication.upnpStarted = true;

                // The list is not refreshed here. The runnable below does that after 5000 ms, and
                // the button stays disabled for that whole time.
                WAApplication.instance.upnpManager.refreshRegistry();
                // 显示等待提示
                WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.pleasewait));
                // 5秒后刷新列表并恢复按钮状态
                handler.postDelayed(new Runnable() {
                    public void run() {
                        WAApplication.sharedStrings.clear();
                        refreshDeviceList();
                        // The button is re-enabled only in the delayed runnable, which closes the
                        // double-tap window that setEnabled(false) opened.
                        moreButton.setEnabled(true);

                    }
                }, 5000);
            }
        });

        // Add 按钮——添加新设备,跳转到设备选择页
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectDeviceActivity.class);
                startActivity(intent);
                // Android applies the slide animation to the transition started just before, so
                // this call has to come straight after startActivity.
                getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);
            }
        });
    }

    private void bindMenuListeners() {
        // Music/Light 开关——通过 ViewPager adapter 获取当前页 Fragment 切换灯光
        menuItem01Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The page index is checked against the adapter's page count before getFragment is
                // asked for it. With zero pages, or an index past the end, the toggle change does
                // nothing.
                int page = devicePager.getCurrentItem();
                if (pagerAdapter != null && pagerAdapter.getPageCount() != 0 && page < pagerAdapter.getPageCount()) {
                    DeviceDashboardFragment currentFragment = pagerAdapter.getFragment(page);
                    if (currentFragment != null) {
                        // The fragment may report the change back through onLightStateChanged.
                        // That callback only calls setChecked when the values differ, so the two
                        // sides do not keep echoing each other.
                        currentFragment.changeLightState(isChecked);
                    }
                }
            }
        });

        // Take a Tour——进入设备选项菜单页面
        menuItem02Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出编辑模式,恢复主界面状态
                exitEditMode();
                // 跳转到 DeviceOptionMenuActivity,通过 Intent extra "goto"="take_a_tour" 指定目标页面
                Intent intent = new Intent(getActivity(), DeviceOptionMenuActivity.class);
                intent.putExtra("goto", "take_a_tour");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);
            }
        });

        // About Device——进入产品信息页面
        menuItem03Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出编辑模式,恢复主界面状态
                exitEditMode();
                // 跳转到 DeviceOptionMenuActivity,通过 Intent extra "goto"="product_info" 指定目标页面
                Intent intent = new Intent(getActivity(), DeviceOptionMenuActivity.class);
                intent.putExtra("goto", "product_info");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);
            }
        });

        // Alexa Log In/Out
        // 未登录时点击:跳转到 LinkDeviceAddActivity 进行 Alexa 登录
        // 已登录时点击:弹出登出确认框
        menuItem04Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in state only opens the confirmation dialog and leaves edit mode
                // unchanged. The login path exits edit mode before leaving the screen.
                if (isAlexaLoggedIn) {
                    showAlexaSignOutDialog();
                } else {
                    exitEditMode();
                    Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
                    if (isAlexaSplashed) {
                        // The cast expects the host activity to be MusicContentPagersActivity. If
                        // getPlayerController returns null, this falls back to the plain "harman_alexa"
                        // extra.
                        AppSettings appSettings = ((MusicContentPagersActivity) getActivity()).getPlayerController();
                        if (appSettings != null) {
                            intent.putExtra("harman_alexa_splash", appSettings);
                        } else {
                            intent.putExtra("harman_alexa", true);
                        }
                    } else {
                        intent.putExtra("harman_alexa", true);
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);
                }
            }
        });
    }

    private void showAlexaSignOutDialog() {
        // The title, body and both button labels come from string resources. The listener set
        // below decides what each button does, and both paths dismiss the dialog.
        LinkOkNewDialog dialog = new LinkOkNewDialog(getActivity());
        dialog.setTitle(getString(R.string.harman_dashboard_alexa_signout));
        dialog.setAlias(getString(R.string.harman_dashboard_alexa_singouthint));
        dialog.setButtonTexts(
                getString(R.string.harman_dashboard_alexa_signout),
                getString(R.string.harman_dashboard_alexa_cancel)
        );
        dialog.setListener(new LinkOkNewDialog.LinkOkNewDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                signOutAlexa();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void bindDevicePageListener() {
        // Does nothing while the pager has no pages. Otherwise it copies the current page's light
        // state into the toggle, then installs a listener on that page only, so other pages report
        // back only after this runs again with them current.
        if (pagerAdapter != null && pagerAdapter.getPageCount() != 0) {
            // 同步当前设备的灯光状态到 Music/Light 开关
            menuItem01Toggle.setChecked(pagerAdapter.getFragment(devicePager.getCurrentItem()).isLightOn());
            pagerAdapter.getFragment(devicePager.getCurrentItem()).setListener(new DeviceDashboardFragment.DeviceViewListener() {
                @Override
                public void onRenameModeChanged(boolean enable) {

                    // Rename-mode callbacks are ignored outside edit mode, so a rename event from
                    // a page cannot switch the screen into edit mode on its own.
                    if (!inEditMode) return;
                    if (enable) {
                        enterEditMode();
                    } else {
                        exitEditMode();
                    }
                }

                @Override
                public void onLightStateChanged(boolean isChecked) {
                    // The callback can arrive after the fragment has left its activity. With no
                    // activity, the toggle is not touched.
                    if (getActivity() == null) return;
                    // Calling setChecked only on a real change keeps this from firing the toggle's
                    // listener, which would send the same state straight back to the page.
                    if (menuItem01Toggle.isChecked() != isChecked) {
                        menuItem01Toggle.setChecked(isChecked);
                    }
                }
            });
        }
    }

    /**
     * 进入编辑模式
     * 隐藏 backButton,取消 ViewPager margins,显示 Options 菜单并锁定 ViewPager 滚动,
     * 然后查询 Alexa 登录状态更新 menuItem04 文字
     */
    public void enterEditMode() {
        // The device under the current pager page becomes the target for the light label, the
        // listener binding and the Alexa status query below.
        int enterPage = devicePager.getCurrentItem();
        DeviceItem enterDevice = pagerAdapter.getDevices().get(enterPage);
        if (enterDevice != null) {
            // currentDevice is replaced only when the page has an item, so with a null item the
            // model check below reads whatever device was current before.
            WAApplication.instance.currentDevice = enterDevice;
        }
        WAApplication.instance.selectedDevice = enterDevice;
        // 型号包含 Portable 时显示 Portable 版文字
        if (WAApplication.instance.currentDevice.model.toUpperCase().contains("Portable".toUpperCase())) {
            lightText.setText(resources.getString(R.string.harman_dashboard_menu01_portable));
        } else {
            lightText.setText(resources.getString(R.string.harman_dashboard_menu01));
        }
        // onResume is called directly on the visible page fragment to reload its state before the
        // listener is bound to it. The bounds check keeps getFragment within the page count.
        if (pagerAdapter != null && pagerAdapter.getPageCount() != 0 && enterPage < pagerAdapter.getPageCount()) {
            pagerAdapter.getFragment(enterPage).onResume();
        }
        bindDevicePageListener();

        backButton.setVisibility(View.INVISIBLE);
        // Zero margins let the pager use the full width while editing. exitEditMode puts back 50dp
        // on each side.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) devicePager.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        inEditMode = true;
        // Options 菜单——从下方滑入
        animateOptionMenu(true);
        pagerAdapter.getFragment(devicePager.getCurrentItem()).setRenameButtonVisible(true);
        pagerAdapter.setAllChecked(false);
        // Locking the pager keeps the page under the options menu fixed, since the toggle and
        // rename callbacks act on getCurrentItem.
        devicePager.setScroll(false);
        // All three moves last 200 ms: the dots go down 10dp, the main area up 120dp and the
        // header down 120dp. exitEditMode moves each back to 0.
        dotIndicatorLayout.animate()
                .translationY(dpToPx(10))
                .setDuration(200);
        dashboardMain.animate()
                .translationY(dpToPx(-120))
                .setDuration(200);
        scrollHeader.animate()
                .translationY(dpToPx(120))
                .setDuration(200);
        // addButton 淡出,reviewButton 淡入
        addButton.animate()
                .alpha(0)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }
                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        addButton.animate().setListener(null);
                        reviewButton.animate().setListener(null);
                        addButton.setVisibility(View.INVISIBLE);
                        reviewButton.setVisibility(View.VISIBLE);
                        reviewButton.animate().alpha(1).setDuration(200);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) { }
                });

        // Shows a timed dialog, passing 30000, while the status query runs. Each callback below
        // calls showLoadingDialog with false once it has an answer.
        WAApplication.instance.showTimedDialog(getActivity(), 30000, null);

        // The config flag picks the profile check, which has three outcomes (profile, logged in,
        // error), or the plain status query, which reports the strings "login" and "not login".
        if (AppConfig.useAlexaProfileCheck) {
            // Alexa splash login
            AlexaPresenter.checkUserInfo(enterDevice, new AlexaCallback() {
                @Override
                public void onProfileLoaded(AppSettings ps) {
                    AppLogger.log("Vendor", "------AlexaPresenter Alexa Splash------");
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    // A null profile returns after the loading call, which leaves both flags as
                    // they were.
                    if (ps == null) return;
                    isAlexaLoggedIn = false;
                    // isAlexaSplashed makes the next Log In tap send the AppSettings from
                    // getPlayerController as "harman_alexa_splash".
                    isAlexaSplashed = true;
                    // The flags are written on the callback's thread, but the label change goes
                    // through runOnUiThread so it runs on the main thread whatever thread delivers
                    // the callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            menuItem04Text.setText(getString(R.string.harman_dashboard_menu04_in));
                        }
                    });
                    ((MusicContentPagersActivity) getActivity()).setPlayerController(ps);
                }

                @Override
                public void onLoggedIn() {
                    AppLogger.log("Vendor", "------AlexaPresenter Already Login------");
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    isAlexaLoggedIn = true;
                    // Clearing the splash flag means a Log In tap after a later sign-out sends the
                    // plain "harman_alexa" extra.
                    isAlexaSplashed = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            menuItem04Text.setText(getString(R.string.harman_dashboard_menu04));
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    AppLogger.log("Vendor", "------AlexaPresenter Failed------");
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    isAlexaLoggedIn = false;
                    isAlexaSplashed = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            menuItem04Text.setText(getString(R.string.harman_dashboard_menu04_in));
                        }
                    });
                }
            });
        } else {
            // 查询当前设备的 Alexa 登录状态
            AlexaApi.fetchUserInfo(WAApplication.instance.selectedDevice, "ALEXA", new AlexaApi.LoginCallback() {
                @Override
                public void onSuccess(AlexaLoginResult result) {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    // The status is compared exactly. Any value other than "login" or "not login"
                    // leaves both the flag and the label unchanged.
                    if (result.status.equals("login")) {
                        isAlexaLoggedIn = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                menuItem04Text.setText(getString(R.string.harman_dashboard_menu04));
                            }
                        });
                    } else if (result.status.equals("not login")) {
                        isAlexaLoggedIn = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                menuItem04Text.setText(getString(R.string.harman_dashboard_menu04_in));
                            }
                        });
                    }
                }

                @Override
                public void onError(int statusCode, Exception e) {
                    WAApplication.instance.showLoadingDialog(getActivity(), false, null);
                    // On an error the account is treated as logged out, so the menu offers Log In.
                    isAlexaLoggedIn = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            menuItem04Text.setText(getString(R.string.harman_dashboard_menu04_in));
                        }
                    });
                }
            });
        }
    }

    // 登出 Alexa 账户,成功后菜单显示 Log In
    private void signOutAlexa() {
        String loadingText = resources.getString(R.string.global_pleasewait);
        // The delayed runnable below calls showLoadingDialog with false after 20000 ms whatever
        // the outcome, so the loading dialog does not depend on a callback arriving.
        WAApplication.instance.showLoadingDialog(getActivity(), true, loadingText);
        if (handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }
        }, 20000);

        AlexaApi.logOut(WAApplication.instance.selectedDevice, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.i("AMAZON_ALEXA", "alexaLogOut success");
                // Clearing the flag means the next tap on the menu item takes the login path
                // instead of opening the sign-out dialog.
                isAlexaLoggedIn = false;
                menuItem04Text.setText(getString(R.string.harman_dashboard_menu04_in));
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }

            @Override
            public void onFailure(Exception e) {
                Log.i("AMAZON_ALEXA", "alexaLogOut onFailure ");
                WAApplication.instance.showLoadingDialog(getActivity(), false, null);
            }
        });
    }

    /**
     * 退出编辑模式
     * 显示 backButton,恢复 ViewPager margins,收起 Options 菜单和键盘,恢复 ViewPager 可滚动
     */
    public void exitEditMode() {
        backButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) devicePager.getLayoutParams();
        // The cast truncates dpToPx's rounded result: at density 2.0, 50 * 2.0 + 0.5 = 100.5,
        // which gives 100 px on each side.
        int margin = (int) dpToPx(50);
        params.setMargins(margin, 0, margin, 0);
        inEditMode = false;
        // Options 菜单——滑出屏幕外
        animateOptionMenu(false);
        hideKeyboard();
        // Every page loses its rename button and rename view and shows its name again.
        // setAllChecked(true) and re-enabling scrolling happen only when pages exist, so with zero
        // pages the scroll lock stays as it was.
        if (pagerAdapter.getPageCount() != 0) {
            for (int i = 0; i < pagerAdapter.getPageCount(); i++) {
                // 收起 RenameView，显示设备名
                pagerAdapter.getFragment(i).setRenameButtonVisible(false);
                pagerAdapter.getFragment(i).setRenameVisible(false);
                pagerAdapter.getFragment(i).setNameVisible(true);
            }
            pagerAdapter.setAllChecked(true);
            devicePager.setScroll(true);
        }
        // 动画: dots/list/scrollHeader 回到原始位置
        dotIndicatorLayout.animate()
                .translationY(dpToPx(0))
                .setDuration(200);
        dashboardMain.animate()
                .translationY(0)
                .setDuration(200);
        scrollHeader.animate()
                .translationY(0)
                .setDuration(200);
        // reviewButton 淡出,addButton 淡入(与 enterEditMode 对称)
        reviewButton.animate()
                .alpha(0)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }
                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        addButton.animate().setListener(null);
                        reviewButton.animate().setListener(null);
                        reviewButton.setVisibility(View.INVISIBLE);
                        addButton.setVisibility(View.VISIBLE);
                        addButton.animate().alpha(1).setDuration(200);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) { }
                });
    }

    // ========================== 生命周期方法 ==========================

    @Override
    public void onDestroy() {
        // Observable keeps a reference to each registered observer. Removing this fragment here
        // stops the notifiers from calling update() on it after destruction.
        PlayAllNotifier.getInstance().deleteObserver(this);
        DeviceActionNotifier.getInstance().deleteObserver(this); // 取消设备动作通知
        if (taskHelper != null)
            taskHelper.stop();   // 停止图片加载
        super.onDestroy();
    }

    // ========================== 键盘 ==========================

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(){
        // The decor view's token covers the whole window, so the keyboard closes whichever view in
        // it has focus.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the all-checked rule, because inEditMode is static and may have changed while
        // the fragment was paused.
        if (pagerAdapter != null) {
            pagerAdapter.setAllChecked(!inEditMode);
        }
        // When this application flag is set, the host activity is finished and the app exits
        // instead of refreshing. The return skips refreshDeviceList.
        if (WAApplication.instance.imageLoaderReady){
            if (getActivity() != null) {
                getActivity().finish();
            }
            WAApplication.instance.closeResources();
            WAApplication.instance.exitApp();
            return;
        }
        refreshDeviceList();
    }


    // ========================== 设备列表刷新逻辑 ==========================

    /**
     * 刷新设备列表——构建显示列表并更新 ViewPager,在主线程执行
     */
    public void refreshDeviceList() {
        // Posting to the handler moves the rebuild onto the handler's thread even when update()
        // calls this from a notifier.
        if (handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any of these checks drops the refresh completely: no activity or app in the
                // background, refreshDisabled, UpnpDeviceManager.enabled, or isRefreshBlocked.
                // Nothing in this method schedules a retry.
                if (getActivity() == null || !((WAApplication) getActivity().getApplication()).isAppInForeground()) {
                    return;
                }
                if (WAApplication.refreshDisabled) {
                    return;
                }
                if (UpnpDeviceManager.enabled){
                    return;
                }
                if (isRefreshBlocked){
                    return;
                }
                // The list adapter builds the display list. The same list then feeds the name
                // cache, the list view and the pager.
                List<DeviceItem> items = deviceAdapter.buildDisplayList();
                // 缓存 master uuid -> name 到全局 map
                cacheMasterNames(items);
                deviceAdapter.setItems(items);
                // 根据设备列表更新 ViewPager
                if (items != null) {
                    pagerAdapter.setAllChecked(!inEditMode);
                    updateDeviceList(items);
                }
                // A null or empty list leaves edit mode, so the options menu is not left open over
                // an empty pager.
                if (items == null || items.size() == 0){
                    exitEditMode();
                }
                // Runs after every refresh that gets past the checks, so the pager page and the
                // current device follow the new list.
                syncSelectedDevice();
            }
        });
    }

    /**
     * 同步当前选中的设备
     * 没有设备时退出编辑模式,若 3 秒后仍无设备则跳转到 LinkDeviceAddActivity;
     * 否则在显示列表中找到可用的 master 设备,将 ViewPager 切换到该页并设为当前设备
     */
    public void syncSelectedDevice() {
        if (isRefreshBlocked) return;
        // With no devices the dots are cleared, edit mode is left and the menu key is reset. A
        // background thread then waits for a master device to appear.
        if (!UpnpDeviceManager.getInstance().hasDevices()) {
            updatePageIndicator(0,0);
            exitEditMode();
            MenuModel.getInstance().setCurrentKey((String) null);
            new Thread() {
                @Override
                public void run() {
                    // The loop runs for i = 0 to 3, which is up to four 1000 ms sleeps. It returns
                    // as soon as any master device is found.
                    for (int i = 0; i <= 3; i++) {
                        try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                            if (UpnpDeviceManager.getInstance().getMasterDevices().size() > 0) {
                                return;
                            }
                    }
                    // Skipped while the upgrade checker is paused, the add-device screen is
                    // active, or the host activity is paused.
                    if (UpgradeChecker.paused || LinkDeviceAddActivity.isActive || MusicContentPagersActivity.isPaused) {
                        return;
                    }
                    // The activity is read only after the wait, because the fragment may have
                    // detached during the sleeps. A null activity or an app in the background ends
                    // the thread.
                    android.app.Activity activity = getActivity();
                    if (activity == null || !((WAApplication) activity.getApplication()).isAppInForeground()) {
                        return;
                    }
                    Intent intent2 = new Intent(activity, LinkDeviceAddActivity.class);
                    // CLEAR_TOP makes an existing LinkDeviceAddActivity instance in the task come
                    // forward rather than another copy being stacked.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("LinkLoader", "home oncreated");
                    activity.startActivity(intent2);
                }
            }.start();
            return;
        }

        // A pending device is matched against the display list. A row qualifies only if it has the
        // master role, UpnpDeviceManager knows its uuid, DeviceListManager has a saved device for
        // it, a ping thread is registered for it, it is not a backup, and its ssidName equals the
        // pending one.
        if ( WAApplication.instance.pendingDevice != null && UpnpDeviceManager.getInstance().hasDevices()){
            List<DeviceItem> displayList = deviceAdapter.getItems();
            if (displayList != null && displayList.size() > 0) {
                for (int i = 0; i < displayList.size(); i++) {
                    DeviceItem d = displayList.get(i);
                    if (d.role.equals("master")) {
                        DeviceItem demo = UpnpDeviceManager.getInstance().getDevice(d.uuid);
                        if (demo != null && demo.uuid != null) {
                            Device savedDevice = DeviceListManager.getInstance().findDeviceByUuid(demo.uuid);
                            if (savedDevice != null) {
                                if (PingThreadRegistry.getInstance().get(demo.uuid) != null) {
                                    if (!d.status.isBackup() && demo.ssidName.equals(WAApplication.instance.pendingDevice.ssidName)) {
                                        if (devicePager != null) devicePager.setCurrentItem(i, true);
                                        if (pagerAdapter != null) {
                                            selectedDeviceUuid = displayList.get(i).uuid;
                                            // The dot count comes from the adapter's filtered
                                            // list, not from the raw display list, so it matches
                                            // the number of pages the pager shows.
                                            pageCount = pagerAdapter.filterDevices(displayList).size();
                                            updatePageIndicator(i, pageCount);
                                        }
                                        // pendingDevice is cleared only when a match is found.
                                        // Otherwise it stays set and is tried again on the next
                                        // refresh.
                                        WAApplication.instance.pendingDevice = null;
                                        WAApplication.instance.selectedDevice = demo;
                                        WAApplication.instance.currentDevice = demo;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // 还没有当前设备时,选中第一个可用的 master 设备
        if ( WAApplication.instance.currentDevice == null && UpnpDeviceManager.getInstance().hasDevices()) {
            List<DeviceItem> displayList = deviceAdapter.getItems();
            if (displayList != null && displayList.size() > 0) {
                // The same checks as above apply, without the ssidName comparison. The break makes
                // the first qualifying master in display order the current device.
                for (int i = 0; i < displayList.size(); i++) {
                    DeviceItem d = displayList.get(i);
                    if (d.role.equals("master")) {
                        DeviceItem demo = UpnpDeviceManager.getInstance().getDevice(d.uuid);
                        if (demo != null && demo.uuid != null) {
                            Device savedDevice = DeviceListManager.getInstance().findDeviceByUuid(demo.uuid);
                            if (savedDevice != null) {
                                if (PingThreadRegistry.getInstance().get(demo.uuid) != null) {
                                    if (!d.status.isBackup()) {
                                        if (devicePager != null)
                                            devicePager.setCurrentItem(i, true);
                                        if (pagerAdapter != null) {
                                            selectedDeviceUuid = displayList.get(i).uuid;
                                            pageCount = pagerAdapter.filterDevices(displayList).size();
                                            updatePageIndicator(i, pageCount);
                                        }
                                        WAApplication.instance.selectedDevice = demo;
                                        WAApplication.instance.currentDevice = demo;
                                        // The Light item and the background of the second menu
                                        // item are updated here as in onPageSelected, because
                                        // setting the page in code may not reach that listener
                                        // before the fields change.
                                        if (WAApplication.instance.currentDevice == null) return;
                                        // Astra 型号隐藏 Light 选项
                                        if (WAApplication.instance.currentDevice.model.toUpperCase().contains("Astra".toUpperCase())) {
                                            menuItem01Layout.setVisibility(View.GONE);
                                            line1Text.setVisibility(View.GONE);
                                            menuItem02Text.setBackground(WAApplication.instance.getResources().getDrawable(R.drawable.shape_optionmenu));
                                        } else {
                                            line1Text.setVisibility(View.VISIBLE);
                                            menuItem01Layout.setVisibility(View.VISIBLE);
                                            menuItem02Text.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.harman_optionmenu_background));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新设备列表显示
     * 设置 back/add 按钮显示状态,更新 pagerAdapter,
     * 并将 ViewPager 切换到当前选中设备所在页
     */
    private void updateDeviceList(List<DeviceItem> deviceList) {
        // 有设备且非编辑模式时显示 back/add 按钮,否则隐藏
        if (deviceList.size() > 0 && !inEditMode) {
            addButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }
        // The adapter is reattached after its device list changes so the pager rebuilds its pages
        // from the new list.
        pagerAdapter.updateDevices(deviceList);
        devicePager.setAdapter(pagerAdapter);
        // Counted from the adapter's own list, which can differ from deviceList's size. Dots are
        // drawn with this count.
        pageCount = pagerAdapter.getDevices().size();
        pagerAdapter.setAllChecked(!inEditMode);
        // 刷新列表后将 ViewPager 切换回之前选中的设备所在页
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).uuid.equals(selectedDeviceUuid)) {
                updatePageIndicator(i, pageCount);
                devicePager.setCurrentItem(i);
                break;
            }
        }
    }

    // ========================== 页脚圆点指示器 ==========================

    /**
     * 更新 ViewPager 页脚的小圆点指示器,当前页为白点,其他为灰点
     * @param currentPage 当前选中页
     */
    private void updatePageIndicator(int currentPage, int pageCount) {
        // With one page or none the row is hidden, but the loop still adds the dots. For example,
        // one page gives a single white dot in an invisible layout.
        if (pageCount <= 1) {
            dotIndicatorLayout.setVisibility(View.INVISIBLE);
        } else {
            dotIndicatorLayout.setVisibility(View.VISIBLE);
        }
        dotIndicatorLayout.removeAllViews();
        // 5dp is rounded to pixels: at density 3.0, 5 * 3.0 + 0.5 = 15.5, which becomes 15.
        int padding = (int) (5 * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(getActivity());
            if (i == currentPage) {
                dot.setImageResource(R.drawable.deviceaddflow_alexa_intro_white);
            } else {
                dot.setImageResource(R.drawable.deviceaddflow_alexa_intro_gray);
            }
            dot.setPadding(padding, padding, padding, padding);
            dotIndicatorLayout.addView(dot);
        }
    }

    // ========================== master 设备 uuid -> name 缓存 ==========================

    /**
     * 从设备列表中缓存所有 master 设备的 uuid -> name 到全局 map
     * @param displayList buildDisplayList() 返回的列表
     */
    public void cacheMasterNames(List<DeviceItem> displayList) {
        // This method only adds or overwrites entries, so names of masters that have left the list
        // stay in the map. When a uuid appears twice, the later row's name wins.
        for (int i = 0; i < displayList.size(); i++) {
            DeviceItem d = displayList.get(i);
            // Null rows, null uuids and the two literal uuid values are skipped before the role is
            // read.
            if (d == null || d.uuid == null
                    || d.uuid.equals("end release remain uuid") || d.uuid.equals("end release first uuid")) continue;
            // 如果当前是 master 设备,缓存其 uuid -> name 到全局 map
            if (d.role.equals("master")) masterUuidNames.put(d.uuid, d.name);
        }
    }


    // ========================== Options 菜单动画 ==========================

    // 显示时滑到原位,隐藏时下移 200dp
    private void animateOptionMenu (boolean show) {
        // Returns early when findViews has not set the menu layout, so calls before the view
        // exists do nothing.
        if (optionMenuLayout == null) return;
        if (show) {
            optionMenuLayout.animate().translationY(0).setDuration(200);
        } else {
            optionMenuLayout.animate().translationY(dpToPx(200)).setDuration(200);
        }
    }
    /**
     * Adding 0.5 makes the later int casts round instead of truncate: 120dp at density 2.0 gives
     * 240.5f. Animations use the float as it is.
     */
    private float dpToPx(int dp) {
        return dp * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * 响应设备动作通知:设备/从设备添加或移除时刷新列表,状态更新时刷新 adapter
     */
    @Override
    public void update(Observable o, Object arg) {
        // The parent class handles the notification first; this method then reacts only to
        // ActionEvent arguments.
        super.update(o, arg);

        if (arg == null) return;

        // Action names are compared exactly. Added or removed devices and slaves trigger a full
        // refresh unless isRefreshing is true. "Action_Device__Update_Status" only redraws the
        // list adapter on the handler's thread. Any other action is ignored.
        if (arg instanceof ActionEvent) {
            ActionData data = ((ActionEvent) arg).getData();
            if (data.action.equals("Action_Slave_Added")
                    || data.action.equals("Action_Device_Added")) {
                if (!isRefreshing) refreshDeviceList();
            } else if (data.action.equals("Action_Slave_Removed")
                    || data.action.equals("Action_Device_Removed")) {
                if (!isRefreshing) refreshDeviceList();
            } else if (data.action.equals("Action_Device__Update_Status")) {

                if (handler == null) return;

                handler.post(new Runnable() {
                    public void run() {
                        if (deviceAdapter != null) {
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            return;
        }
    }

    /**
     * Empty hook called at the end of onCreateView, after findViews and setupListeners, so a
     * subclass override can rely on the views and listeners being in place.
     */
    public void onViewInitialized() {
    }
}
