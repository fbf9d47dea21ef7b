/*
 * Drives SeekBarController the way a touch drag would and records what it passes to its
 * ProgressListener. Positions reach the listener after the calls that cause them, so the test
 * polls with AppHost.waitFor. Both logs are CopyOnWriteArrayLists so the listener can add to them
 * while the test reads.
 */
package com.galsaza.service.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The volume bar's drag handling: throttled moves, a large first jump undone, the final position reported. */
@RunWith(RobolectricTestRunner.class)
public class SeekBarControllerTest {

    private final List<Integer> positions = new CopyOnWriteArrayList<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private final ProgressListener listener = new ProgressListener() {
        public void onSeekChanged() { calls.add("changed"); }
        public void onPositionUpdate(int position) { positions.add(position); }
        public void onSeekStop() { calls.add("stop"); }
        public void onSeekStart() { calls.add("start"); }
    };

    /**
     * Sets the bar first and then reports the change as user-made (fromUser true), matching what a
     * real drag delivers.
     */
    private static void move(SeekBarController c, SeekBar bar, int progress) {
        bar.setProgress(progress);
        c.onProgressChanged(bar, progress, true);
    }

    @Test
    public void aLargeFirstJumpIsUndoneAndAnOrdinaryDragReportsWhereItEnds() throws Exception {
        SeekBarController c = new SeekBarController(listener);
        SeekBar bar = new SeekBar(WAApplication.instance);
        bar.setMax(100);
        bar.setProgress(30);

        // Going from 30 to 60 is a jump of 30 in the first move, so the controller puts the bar
        // back at 30 and reports no stop when the touch ends.
        c.onStartTrackingTouch(bar);
        move(c, bar, 60);
        assertEquals("snapped back", 30, bar.getProgress());
        c.onStopTrackingTouch(bar);
        assertEquals(30, bar.getProgress());
        assertFalse(calls.contains("stop"));

        // This time 30 to 40 is accepted. The move to 45 follows within 150 ms and is dropped as a
        // change, but after the stop it is still reported as the last position.
        c.onStartTrackingTouch(bar);
        move(c, bar, 40);
        move(c, bar, 45);
        assertEquals("the move within 150 ms is dropped", 1, calls.stream().filter("changed"::equals).count());
        assertTrue(AppHost.waitFor(() -> positions.contains(40), 3000));
        c.onStopTrackingTouch(bar);
        assertTrue(calls.contains("stop"));
        assertTrue("the final position", AppHost.waitFor(() -> positions.get(positions.size() - 1) == 45, 3000));
    }
}
