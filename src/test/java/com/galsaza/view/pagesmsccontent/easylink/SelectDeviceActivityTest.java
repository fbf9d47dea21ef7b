/*
 * Tests SelectDeviceActivity, which lists three speaker types. Tapping a row sets the static
 * LinkDeviceAddActivity.timeout, starts the intro activity and finishes. The connect link instead
 * opens LinkDeviceAddActivity on the cannot-find-speaker page and stays open until back is
 * pressed.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import static com.galsaza.view.pagesmsccontent.easylink.SetupFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaIntroActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing the speaker type. */
@RunWith(RobolectricTestRunner.class)
public class SelectDeviceActivityTest {

    @Test
    public void aTypeLeadsToTheAlexaIntroAndTheLinkToTheHelpPage() throws Exception {
        // timeout is static and shared across activities. Clearing it first shows that the tap
        // below is what sets it.
        LinkDeviceAddActivity.timeout = 0;
        SelectDeviceActivity select = start(SelectDeviceActivity.class);
        ListView types = select.findViewById(R.id.device_type_list);
        assertEquals(3, types.getAdapter().getCount());
        tapRow(types, 1);
        // Row 1 sets timeout to 1 and row 2 sets it to 2.
        assertEquals("the portable type", 1, LinkDeviceAddActivity.timeout);
        assertEquals(AmazonAlexaIntroActivity.class.getName(), started(select).getComponent().getClassName());
        assertTrue(select.isFinishing());

        // A new activity is needed because the first is already finishing after its tap.
        SelectDeviceActivity again = start(SelectDeviceActivity.class);
        tapRow((ListView) again.findViewById(R.id.device_type_list), 2);
        assertEquals(2, LinkDeviceAddActivity.timeout);

        SelectDeviceActivity third = start(SelectDeviceActivity.class);
        third.findViewById(R.id.vtxt_connect).performClick();
        Intent help = started(third);
        assertEquals(LinkDeviceAddActivity.class.getName(), help.getComponent().getClassName());
        // The help page is picked by the cannot_find_speaker extra, which also leads
        // LinkDeviceAddActivity to that step.
        assertTrue(help.hasExtra("cannot_find_speaker"));
        assertFalse("stays below", third.isFinishing());
        third.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(third.isFinishing());
    }
}
