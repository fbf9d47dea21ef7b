package com.galsaza.view.pagesmsccontent.easylink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.Radios;
import config.AppConfig;
import java.util.Collections;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.StandInSpeaker;
import standin.StandInSpeakers;

/** What the set-up tests share: a speaker to set up, the phone's networks, and driving the screens. */
public final class SetupFlow {
    private SetupFlow() {}

    /** The home router the speaker should join, and its password. */
    public static final String HOME = "HomeNet";
    public static final String HOME_PASSWORD = "secret-42";
    private static int next = 0;

    /**
     * A speaker out of the box on the next free 127.0.0.x after the host's: in set-up mode (on no
     * router), seeing the home network and a neighbour's; the app's direct-link address points at it.
     */
    public static StandInSpeaker newSpeaker(AppHost host, String name) throws Exception {
        String ip = "127.0.0." + (StandInSpeakers.FIRST_HOST + 5 + (next++ % 5));
        StandInSpeaker speaker = new StandInSpeaker(name, ip, 80);
        speaker.wifi.enterSetupMode();
        speaker.wifi.addNetwork(HOME, HOME_PASSWORD, 70, false);
        speaker.wifi.addNetwork("Neighbour", "other-pass", 40, false);
        speaker.start();
        host.speakers.add(speaker);
        AppConfig.upnpSearchTargets.add(ip + ":" + StandInSpeaker.SSDP_PORT);
        AppConfig.directLinkHost = ip;
        return speaker;
    }

    /** The phone on the home router. */
    public static void phoneAtHome() throws Exception {
        Radios.joinWifi(HOME, "a0:b1:c2:d3:e4:01", "127.0.0.1", "127.0.0.1");
    }

    /** The phone on the speaker's own access point (its BSSID carries the speaker maker's prefix). */
    public static void phoneOnSpeakerAp(StandInSpeaker speaker) throws Exception {
        Radios.joinWifi(speaker.getApSsid(), "00:22:6c:00:00:01", "127.0.0.1", speaker.getIp());
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the given one started (null for none). */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The step shown in LinkDeviceAddActivity's frame. */
    public static Fragment step(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    public static boolean waitForStep(FragmentActivity activity, Class<?> cls, long ms) throws InterruptedException {
        return AppHost.waitFor(() -> cls.isInstance(step(activity)), ms);
    }

    /** Clicks a view of the current step by id. */
    public static void click(FragmentActivity activity, int id) throws InterruptedException {
        step(activity).getView().findViewById(id).performClick();
        AppHost.waitFor(() -> false, 300);
    }

    public static void type(FragmentActivity activity, int id, String text) {
        ((EditText) step(activity).getView().findViewById(id)).setText(text);
    }

    /** The text of the app's latest toast ("" for none). */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? "" : ((android.widget.TextView) t.getView().findViewById(R.id.vtitle)).getText().toString();
    }

    /** Taps a row of a list as the user does (row views built by the list's adapter). */
    public static void tapRow(ListView list, int position) throws InterruptedException {
        View row = list.getAdapter().getView(position, null, list);
        if (!row.performClick()) {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
        AppHost.waitFor(() -> false, 300);
    }
}
