/*
 * Shows, hides and docks a small draggable overlay button drawn above other apps. The static
 * toggleFloatingWindow turns a show or hide request into a start intent with an "operation" extra.
 * onStart reads that extra and posts messages to the handler, which attaches, detaches or moves
 * the button. Views are added in createFloatingButton and the handler, and removed in the handler
 * and onDestroy; isShown keeps any of these from adding or removing twice. The home-key receiver
 * lives from onCreate to onDestroy and sends home and recent-apps events back through
 * toggleFloatingWindow as hide requests.
 */
package com.galsaza.view.pagesmsccontent.floatingwindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import config.AppConfig;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.LocaleChecks;

public class FloatingWindowService extends Service {
    /**
     * These statics are set only by createFloatingButton, which runs only when AppConfig.floatingWindowEnabled
     * is true. Otherwise they stay null, and the handler checks for that before any window call.
     */
    private static WindowManager.LayoutParams layoutParams;
    private static WindowManager windowManager;
    /**
     * True while the button is attached to the window manager. Every add path checks or sets it so
     * addView never runs twice for the same view, and every remove path checks it so removeView
     * only runs on an attached view.
     */
    private boolean isShown = false;

    private Button floatingButton;
    /** Hides the overlay on the home and recent-apps keys while the service lives. */
    private final HomeKeyEventBroadCastReceiver homeKeyReceiver = new HomeKeyEventBroadCastReceiver();
    /**
     * Message codes for the handler; the values only need to differ from each other.
     */
    private final static int SHOW_FLOATING_WINDOW = 200;
    private final static int HIDE_FLOATING_WINDOW = 300;
    private final static int MANUAL_HIDE_FLOATING_WINDOW = 400;

    /**
     * A Handler built without a Looper argument binds to the creating thread's looper, which for a
     * service is the main thread, so every window call below runs on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // windowManager is null when AppConfig.floatingWindowEnabled is false, so every message is dropped
            // in that case.
            if (windowManager == null) {
                return;
            }

            switch (msg.what) {
                case SHOW_FLOATING_WINDOW:
                    // The do/while(false) block lets a break leave early; here the return leaves
                    // handleMessage entirely when the button is already attached.
                    do {
                        if (isShown) {
                            return;
                        }

                        windowManager.addView(floatingButton, layoutParams);
                        isShown = true;
                    } while (false);
                    break;

                case HIDE_FLOATING_WINDOW:
                    do {
                        if (isShown) {
                            windowManager.removeView(floatingButton);
                            isShown = false;
                        }
                    } while (false);
                    break;

                // Docks the button to the nearer side edge. With screenWidth 1080, x is 540: a
                // current x of -540 or 420 (540 minus 120) leaves it as is, x = 200 becomes 540,
                // and x = -30 becomes -540.
                case MANUAL_HIDE_FLOATING_WINDOW:
                    do {
                        if (isShown) {
                            int x = WAApplication.instance.screenWidth / 2;
                            if (layoutParams.x == -x) {
                                // This break leaves only the do/while, so updateViewLayout is
                                // skipped, and the outer break then ends the switch.
                                break;
                            }
                            if (layoutParams.x == x - 120) {
                                break;
                            }
                            if (layoutParams.x < 0) {
                                layoutParams.x = -x;
                            } else {
                                layoutParams.x = x;
                            }

                            windowManager.updateViewLayout(floatingButton, layoutParams);
                        }
                    } while (false);
                    break;
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the enabled check so that onDestroy's unconditional unregisterReceiver
        // always has a matching registration.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (!AppConfig.floatingWindowEnabled) {
            return;
        }

        // Attaches the button at once, so a newly created service shows it before any message
        // arrives.
        createFloatingButton();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(homeKeyReceiver);
        // isShown only becomes true after createFloatingButton has set windowManager, so this
        // check also keeps removeView from running with a null manager.
        if (isShown) {
            windowManager.removeView(floatingButton);
            isShown = false;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (intent == null) {
            return;
        }

        try {
            // A missing extra defaults to 101 and is treated as a hide request.
            int operation = intent.getIntExtra("operation", 101);

            switch (operation) {
                // 100 is the show code sent by toggleFloatingWindow.
                // removeCallbacksAndMessages(null) already empties the queue, and the
                // removeMessages calls after it leave it unchanged. SHOW and then MANUAL_HIDE are
                // queued on the same looper at zero delay, so the button is attached before it is
                // docked.
                case 100:
                    handler.removeCallbacksAndMessages(null);
                    handler.removeMessages(SHOW_FLOATING_WINDOW);
                    handler.removeMessages(HIDE_FLOATING_WINDOW);
                    handler.removeMessages(MANUAL_HIDE_FLOATING_WINDOW);
                    handler.sendEmptyMessage(SHOW_FLOATING_WINDOW);
                    Message msg = new Message();
                    msg.what = MANUAL_HIDE_FLOATING_WINDOW;
                    handler.sendMessageDelayed(msg, 0);
                    break;
                // 101 is the hide code. After the queue is cleared only the hide message is left,
                // and onOperationStop, whose body is empty, runs right away.
                case 101:
                    handler.removeCallbacksAndMessages(null);
                    handler.removeMessages(SHOW_FLOATING_WINDOW);
                    handler.removeMessages(MANUAL_HIDE_FLOATING_WINDOW);
                    handler.sendEmptyMessage(HIDE_FLOATING_WINDOW);
                    onOperationStop();
                    break;
            }
        } catch (Exception e) {
            // Exceptions are printed rather than rethrown, so an unexpected intent does not stop
            // the service.
            e.printStackTrace();
        }
    }

    /**
     * Sets the static windowManager and layoutParams that the handler and the touch listener use,
     * so it must run before either can act. It also attaches the button.
     */
    private void createFloatingButton() {
        floatingButton = new Button(this.getApplicationContext());
        floatingButton.setBackgroundResource(R.drawable.global_audiosearch_001);
        // An alpha of 170 out of 255 leaves the background partly transparent.
        floatingButton.getBackground().setAlpha(170);

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT draws above other apps. FLAG_NOT_TOUCH_MODAL passes touches outside
        // the button to the windows behind, and FLAG_NOT_FOCUSABLE keeps key input away from it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = 120;
        layoutParams.height = 120;
        layoutParams.x = 0;
        layoutParams.y = 0;

        floatingButton.setOnTouchListener(new View.OnTouchListener() {
            // x and y hold the raw pointer position at ACTION_DOWN, and originx and originy hold
            // the window position at that moment. Moves and the tap test are measured from these.
            int x, y, originx, originy;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        originx = layoutParams.x;
                        originy = layoutParams.y;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Example: down at raw (300, 500) with the window at (0, 0), then a move
                        // to (350, 480), puts the window at (50, -20).
                        int dx = (int) event.getRawX() - x;
                        int dy = (int) event.getRawY() - y;

                        layoutParams.x = originx + dx;
                        layoutParams.y = originy + dy;

                        windowManager.updateViewLayout(floatingButton, layoutParams);

                        // Each move pushes the docking message back to two seconds later, so the
                        // button snaps to an edge two seconds after the last move.
                        handler.removeMessages(MANUAL_HIDE_FLOATING_WINDOW);
                        Message msg = new Message();
                        msg.what = MANUAL_HIDE_FLOATING_WINDOW;
                        handler.sendMessageDelayed(msg, 2000);
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // A tap is an up or cancel within 20 px of the down point on both axes.
                        // Down at (300, 500) and up at (310, 515) gives deltas of 10 and 15, which
                        // is a tap; an up at (330, 500) gives 30, which is a drag.
                        float touchX = event.getRawX();
                        float touchY = event.getRawY();
                        float deltaX = Math.abs(touchX - x);
                        float deltaY = Math.abs(touchY - y);

                        if ((deltaX < 20) && (deltaY < 20)) {
                            onFloatingTap();
                        }

                        break;
                    }
                }

                // Returning true consumes every event, so the button keeps receiving the whole
                // gesture from down to up.
                return true;
            }
        });

        windowManager.addView(floatingButton, layoutParams);
        isShown = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is only driven through startService
        // intents.
        return null;
    }

    private void onFloatingTap() {

    }

    private void onOperationStop() {

    }

    /**
     * A show request is ignored unless AppConfig.floatingWindowEnabled is true and isChineseMainland() returns
     * true. A hide request only needs AppConfig.floatingWindowEnabled.
     */
    public static void toggleFloatingWindow(boolean show) {
        if (!AppConfig.floatingWindowEnabled) {
            return;
        }

        if (show && !LocaleChecks.isChineseMainland()) {
            return;
        }

        // The first startService creates the service and calls onCreate; later calls reach onStart
        // of the running instance.
        Intent intent = new Intent(WAApplication.instance, FloatingWindowService.class);
        intent.putExtra("operation", show ? 100 : 101);
        WAApplication.instance.startService(intent);
    }

    /**
     * Static so it can be built and registered without a reference to a particular service
     * instance.
     */
    public static class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");

                // Other dialog closings carry another reason or none, and they leave the button
                // alone.
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        FloatingWindowService.toggleFloatingWindow(false);
                    } else if (reason.equals("recentapps")) {
                        FloatingWindowService.toggleFloatingWindow(false);
                    }
                }
            }
        }
    }
}
