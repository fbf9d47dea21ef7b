package com.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Saved Wi-Fi passwords, which the setup screens save when a speaker joins a network
 * and offer again for the same network: one per SSID, stored encrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiPasswordStoreTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void passwordsAreKeptPerNetworkAndNotInPlainText() {
        WifiPasswordStore store = new WifiPasswordStore(WAApplication.instance);
        store.savePassword("Home", "correct horse");
        store.savePassword("Office", "s3cret!");
        // a store opened later, as the next setup screen does
        WifiPasswordStore later = new WifiPasswordStore(WAApplication.instance);
        assertEquals("correct horse", later.loadPassword("Home", true));
        assertEquals("s3cret!", later.loadPassword("Office", true));
        assertEquals("", later.loadPassword("Cafe", true));
        String stored = WAApplication.instance.getSharedPreferences("wifipwd", Context.MODE_PRIVATE).getString("Home", null);
        assertEquals(stored, later.loadPassword("Home", false));
        assertFalse(stored.contains("horse"));

        // an empty password replaces the saved one; no network name, nothing saved
        later.savePassword("Home", "");
        assertEquals("", store.loadPassword("Home", true));
        later.savePassword("", "x");
        assertEquals("", store.loadPassword("", true));
    }
}
