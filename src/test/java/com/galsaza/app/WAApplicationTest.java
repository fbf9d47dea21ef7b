package com.galsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import com.data.db.ConfigDatabaseHelper;
import com.galsaza.Harman.R;
import com.galsaza.quality.QualityPrefs;
import com.h.ui.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.teleal.cling.e.b.a.c.a_2;
import standin.StandInSpeaker;

/** WAApplication: start-up, the multicast lock poll, the Wi-Fi rebroadcast, toasts and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WAApplicationTest {

    /**
     * Every test must assign this, because stop() calls host.stop() without a null check.
     */
    private AppHost host;
    private WAApplication app;

    @After
    public void stop() {
        host.stop();
        // suspended is static and outlives the test, and one test sets it to true, so it is
        // cleared here before the next test runs.
        WAApplication.suspended = false;
    }

    @Before
    public void app() {
        // Read in @Before, before the test has started any host.
        app = WAApplication.instance;
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Replaces the shadowed process list with one entry for this package, which is what the app's
     * foreground check reads. The app notices the change only on its next check, so the callers
     * wait rather than assert at once.
     */
    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void startUpFindsTheSpeakersAndSetsUpTheParts() throws Exception {
        host = AppHost.start("Den");
        StandInSpeaker den = host.speakers.get(0);
        // UPnP service bound and searching, a controller per speaker from the ping service
        AppHost.registered(den);
        assertNotNull(app.upnpService);
        assertTrue(ImageLoader.getInstance().isInited());
        // the 10 s repeating alarm
        boolean alarm = false;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // A scheduled alarm counts only when its interval is 10000 ms and its saved
            // PendingIntent carries the timer action. The |= keeps the flag true once any alarm
            // matches.
            alarm |= a.interval == 10000 && "com.galsaza.TIMER_ACTION_REPEATING".equals(shadowOf(a.operation).getSavedIntent().getAction());
        }
        assertTrue(alarm);
        // the stream quality: a locale default stored on the first run, the stored one after that
        assertEquals(a_2.HIGH_DEFINITION, org.teleal.cling.e.b.a.d.c_2.a);
        SharedPreferences quality = app.getSharedPreferences("qualityName", 0);
        assertEquals(a_2.HIGH_DEFINITION.ordinal(), quality.getInt("qualityIndex", -1));
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            // With a value already stored, the CHINA locale does not change the result, because
            // loadQuality returns the stored HIGH_DEFINITION.
            assertEquals(a_2.HIGH_DEFINITION, QualityPrefs.loadQuality(app));
            quality.edit().clear().commit();
            // With the preferences cleared, loadQuality falls back to the default for the CHINA
            // locale, which is SUPER_DEFINITION.
            assertEquals(a_2.SUPER_DEFINITION, QualityPrefs.loadQuality(app));
        } finally {
            Locale.setDefault(locale);
        }
        // The default locale is back, yet the result is still SUPER_DEFINITION, so the previous
        // call stored the default it chose.
        assertEquals(a_2.SUPER_DEFINITION, QualityPrefs.loadQuality(app));
    }

    @Test
    public void startUpOpensTheDatabaseANewerAppVersionLeft() throws Exception {
        host = AppHost.start();
        // a newer version of the app left SavedConfig.db at schema 13; this one (12) is installed over it
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("SavedConfig.db"), null);
        newer.setVersion(13);
        newer.close();
        // the next start is a new process: the start-up opens the database afresh
        ReflectionHelpers.setStaticField(ConfigDatabaseHelper.class, "instance", null);
        SQLiteDatabase db = ConfigDatabaseHelper.open(app);
        // The file stamped 13 comes back at version 12 with tb_last_played present and empty.
        // Opening it over a newer schema therefore works instead of failing.
        assertEquals(12, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "tb_last_played"));
    }

    @Test
    public void theMulticastLockIsHeldInTheForegroundOnly() throws Exception {
        host = AppHost.start();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Both the lock count and inForeground change only after the app's own check has run,
        // hence the 5 s waits.
        assertTrue(AppHost.waitFor(() -> shadowOf(wifi()).getActiveLockCount() == 1 && WAApplication.inForeground, 5000));
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertTrue(AppHost.waitFor(() -> shadowOf(wifi()).getActiveLockCount() == 0 && !WAApplication.inForeground, 5000));
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertTrue(AppHost.waitFor(() -> shadowOf(wifi()).getActiveLockCount() == 1, 5000));
        // suspended (a firmware upgrade running): kept in the background too
        WAApplication.suspended = true;
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertTrue(AppHost.waitFor(() -> !WAApplication.inForeground, 5000));
        // The inForeground flag still turns false while suspended. After a further 3.5 s pause the
        // lock must still be held, so only its release is withheld.
        AppHost.waitFor(() -> false, 3500);
        assertEquals(1, shadowOf(wifi()).getActiveLockCount());
    }

    @Test
    public void wifiChangesAreBroadcastAgainAndSetTheGroupMode() throws Exception {
        host = AppHost.start();
        assertTrue("on a home network", app.groupMode);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiInfo speakerAp = ShadowWifiInfo.newInstance();
        shadowOf(speakerAp).setBSSID("00:22:6c:12:34:56");
        // With this BSSID in the connection info, the app must treat the network as a speaker's
        // own access point.
        shadowOf(wifi()).setConnectionInfo(speakerAp);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The app's receiver reads the shadowed network state when this broadcast arrives. The 200
        // ms pause lets it run before the flags are checked.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor(() -> false, 200);
        assertTrue(app.wifiConnected);
        assertFalse("on a speaker's own access point", app.groupMode);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor(() -> false, 200);
        // getBroadcastIntents records every intent sent through the application, the test's own
        // and the app's rebroadcasts alike. Only their actions are kept, in the order sent.
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        assertTrue(sent.indexOf("wifi  connected") >= 0);
        // indexOf gives the first occurrence. For example, "wifi  connected" at 2 and "wifi
        // disconnected" at 5 passes. A missing "wifi disconnected" gives -1 and fails. The
        // assertion before it rules out a missing connected action.
        assertTrue(sent.indexOf("wifi disconnected") > sent.indexOf("wifi  connected"));
    }

    @Test
    public void toastsAndTheSharedLoadingDialog() throws Exception {
        host = AppHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // On the main thread the toast shows at once. The false flag on the next call suppresses
        // it, and the custom toast is matched by its R.id.vtitle text view.
        app.showToast(activity, true, "On the main thread");
        assertTrue(ShadowToast.showedCustomToast("On the main thread", R.id.vtitle));
        app.showToast(activity, false, "Not shown");
        assertFalse(ShadowToast.showedCustomToast("Not shown", R.id.vtitle));
        // off the main thread: at most one toast per 2 s
        app.lastToastTime = 0;
        Thread first = new Thread(() -> app.showToast(activity, true, "First"));
        first.start();
        first.join();
        // The worker's toast shows only once the main looper runs it, hence the wait rather than a
        // direct check.
        assertTrue(AppHost.waitFor(() -> ShadowToast.showedCustomToast("First", R.id.vtitle), 2000));
        Thread second = new Thread(() -> app.showToast(activity, true, "Second"));
        second.start();
        second.join();
        AppHost.waitFor(() -> false, 300);
        // "Second" follows "First" by far less than 2 s, so it must have been dropped.
        assertFalse(ShadowToast.showedCustomToast("Second", R.id.vtitle));
        // one loading dialog: shown, its text changed, hidden
        app.showLoadingDialog(activity, true, "Loading");
        AppHost.waitFor(() -> false, 100);
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        app.showLoadingDialog(activity, true, "Still loading");
        AppHost.waitFor(() -> false, 100);
        // The second call returns the same instance with new text, so the app keeps a single
        // loading dialog and updates it.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Still loading", ((android.widget.TextView) dialog.findViewById(R.id.vtitle)).getText().toString());
        app.showLoadingDialog(activity, false, null);
        AppHost.waitFor(() -> false, 100);
        assertFalse(dialog.isShowing());
        // the timed one hides itself
        app.showTimedDialog(activity, 2000, "Timed");
        AppHost.waitFor(() -> false, 100);
        LoadingDialog timed = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(timed.isShowing());
        // The timed dialog closes itself after its 2000 ms, and the 5 s limit leaves margin.
        assertTrue(AppHost.waitFor(() -> !timed.isShowing(), 5000));
        // with a cancel button the message line is hidden
        app.showDialogWithCancel(activity, true, "With cancel", true);
        AppHost.waitFor(() -> false, 100);
        LoadingDialog withCancel = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(withCancel.isShowing());
        // With a cancel button the R.id.vtitle line is GONE, even though a message was passed.
        assertEquals(View.GONE, withCancel.findViewById(R.id.vtitle).getVisibility());
        app.showDialogWithCancel(activity, false, null, true);
        AppHost.waitFor(() -> false, 100);
        assertFalse(withCancel.isShowing());
    }
}
