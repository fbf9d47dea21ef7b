package com.galsaza.view.pagesmsccontent.easylink.core.search;

import static com.galsaza.view.pagesmsccontent.easylink.SetupFlow.phoneAtHome;
import static com.galsaza.view.pagesmsccontent.easylink.SetupFlow.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import com.galsaza.app.AppHost;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SelectDeviceActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import standin.StandInSpeaker;

/** The search step shown when the dashboard finds no speaker. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // With the Choreographer paused, frame callbacks run only as the test advances the main
        // looper's clock.
        ShadowChoreographer.setPaused(true);
        host = AppHost.start("Den");
        phoneAtHome();
        // The flag is static, so a value left by an earlier test would survive into this one; it
        // is reset before any activity is built.
        LinkDeviceAddActivity.searchStarted = false;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds and fully sets up the activity with the extra that makes it open on the search step,
     * and fails at once if another step is shown first.
     */
    private static ActivityController<LinkDeviceAddActivity> search() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkDeviceAddActivity.class).putExtra("LinkLoader", true);
        ActivityController<LinkDeviceAddActivity> c = Robolectric.buildActivity(LinkDeviceAddActivity.class, intent).setup();
        assertTrue(step(c.get()) instanceof SearchFragment);
        return c;
    }

    @Test
    public void theSearchClosesWhenASpeakerIsFoundElseOpensTheSpeakerTypes() throws Exception {
        StandInSpeaker den = host.speakers.get(0);
        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getMasterDevices().size() == 1, 20000));
        ActivityController<LinkDeviceAddActivity> found = search();
        // within the 5 s grace the count is not acted on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.waitFor(() -> false, 1500);
        assertFalse(found.get().isFinishing());
        assertTrue(AppHost.waitFor(() -> found.get().isFinishing(), 10000));
        // Finding a speaker ends the activity without starting another one.
        assertNull(shadowOf(found.get()).peekNextStartedActivity());
        found.pause();

        // Stopping the speaker and waiting for the device list to empty leaves the second search
        // nothing to find.
        den.stop();
        assertTrue(AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getMasterDevices().isEmpty(), 20000));
        ActivityController<LinkDeviceAddActivity> none = search();
        assertTrue(AppHost.waitFor(() -> shadowOf(none.get()).peekNextStartedActivity() != null, 10000));
        assertEquals(SelectDeviceActivity.class.getName(), shadowOf(none.get()).peekNextStartedActivity().getComponent().getClassName());
        assertFalse("stays below", none.get().isFinishing());
        none.pause();
    }
}
