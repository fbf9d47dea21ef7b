package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.data.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: starts the app under Robolectric (its host) the way a launcher would, and prints how far
 * start-up gets. Its name does not end in "Test", so a plain "mvn test" skips it; run it with
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.speakers="Den,Kitchen"] [-Dlaunch.click=vadd] [-Dlaunch.seconds=5]
 *       [-Dlaunch.type=device_rename_edit:Patio[:clickId]] [-Dlaunch.key=VOLUME_UP,BACK] [-Dlaunch.screenshot=FILE]
 * After launch.seconds, one second apart: the clicks, the typing (the text into that EditText, then the Enter key or
 * a click on clickId), the key presses (KeyEvent names without "KEYCODE_", sent to the activity). An activity that
 * one of them starts is started in turn and takes over. Views are found by id name among those on screen.
 * With launch.speakers it first starts those stand-in speakers (default two) and does the host's part (AppHost);
 * -Dlaunch.leave=<name> then stops that speaker (it says byebye) and prints what the app still holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("R: " + com.galsaza.Harman.R.class.getName() + ", app_name \""
                + app.getString(com.galsaza.Harman.R.string.app_name) + "\"");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        String name = intent.getComponent().getClassName();
        System.out.println("launcher activity: " + name);
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);

        String speakers = System.getProperty("launch.speakers", "Living Room,Kitchen");
        AppHost host = AppHost.start(speakers.isEmpty() ? new String[0] : speakers.split(","));
        for (standin.StandInSpeaker s : host.speakers) {
            System.out.println("stand-in speaker: \"" + s.getName() + "\" " + s.getUdn() + " at " + s.getIp());
        }
        AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDeviceCount() >= host.speakers.size(), 15000);
        for (DeviceItem d : UpnpDeviceManager.getInstance().getAllDevices()) {
            System.out.println("UpnpDeviceManager holds: \"" + d.name + "\" " + d.uuid + " at " + d.ip);
        }
        String leave = System.getProperty("launch.leave", "");
        for (standin.StandInSpeaker s : host.speakers) {
            if (s.getName().equals(leave)) {
                s.stop();
                AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDevice(s.getUdn()) == null, 10000);
                System.out.println("\"" + leave + "\" left; UpnpDeviceManager holds: "
                        + UpnpDeviceManager.getInstance().getAllDevices().stream().map(d -> d.name).toList());
            }
        }

        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup()) {
            activity = controller.get();
            long seconds = Long.getLong("launch.seconds", 0);
            AppHost.waitFor(() -> false, seconds * 1000);
            for (String one : list("launch.click")) {
                System.out.println("click: " + one);
                view(one).performClick();
                settle();
            }
            for (String one : list("launch.type")) {
                String[] part = one.split(":", 3);
                System.out.println("type: \"" + part[1] + "\" into " + part[0]);
                EditText edit = (EditText) view(part[0]);
                edit.requestFocus();
                edit.setText(part[1]);
                if (part.length > 2) {
                    view(part[2]).performClick();
                } else {
                    edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                }
                settle();
            }
            for (String one : list("launch.key")) {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + one);
                System.out.println("key: " + one + " (" + code + ")");
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                settle();
            }
            System.out.println("activity shown: " + activity.getClass().getName());
            dump(activity.getWindow().getDecorView(), "");
            File png = Screenshots.save(activity,
                    new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png")));
            System.out.println("screenshot: " + png.getAbsolutePath());
            for (standin.StandInSpeaker s : host.speakers) {
                System.out.println("stand-in speaker now: \"" + s.getName() + "\" at " + s.getIp() + ", volume " + s.getVolume()
                        + ", light " + s.getLightMode());
            }
        } finally {
            host.stop();
        }
    }

    /** The activity shown: the launcher's, or the last one that a click, text or key started. */
    private Activity activity;

    private static List<String> list(String property) {
        String value = System.getProperty(property, "");
        return value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split(","));
    }

    /** Runs the main looper a second, then starts the activity asked for meanwhile, if any. */
    private void settle() throws ClassNotFoundException, InterruptedException {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.startServices();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("started activity: " + next.getComponent().getClassName() + " " + next.getExtras());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // two seconds of real time, so that the new screen's first requests are answered
            AppHost.waitFor(() -> false, 2000);
        }
    }

    /** The view with this id name that is on screen (a pager lays out its other pages off screen too). */
    private View view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View found = find(activity.getWindow().getDecorView(), id);
        if (found == null) {
            throw new IllegalStateException("no view with id " + idName + " on screen");
        }
        return found;
    }

    private static View find(View v, int id) {
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " id/" + v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                id = " id=0x" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]"
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
