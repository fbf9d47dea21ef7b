package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.data.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import java.io.File;
import java.time.Duration;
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
 *       [-Dlaunch.screenshot=FILE]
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
            Activity activity = controller.get();
            long seconds = Long.getLong("launch.seconds", 0);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            String click = System.getProperty("launch.click");
            if (click != null && !click.isEmpty()) {
                for (String one : click.split(",")) {
                    int id = app.getResources().getIdentifier(one, "id", app.getPackageName());
                    System.out.println("click: " + one + " (0x" + Integer.toHexString(id) + ")");
                    activity.findViewById(id).performClick();
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
            }
            dump(activity.getWindow().getDecorView(), "");
            File png = Screenshots.save(activity,
                    new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png")));
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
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
