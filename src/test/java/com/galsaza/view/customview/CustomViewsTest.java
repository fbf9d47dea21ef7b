/*
 * Puts each custom view into a real activity's content and drives it through the main looper,
 * which Robolectric's shadow lets the test idle or step. The show helper attaches a view at a
 * fixed size and idles so that layout has run. Each case then triggers the view's own behaviour (a
 * refresh, a selection, a text split, a reattach, clicks and keys). It checks the resulting
 * visibility, animations, drawables or text. Native graphics mode is on, so text measurement and
 * drawing give real sizes.
 */
package com.galsaza.view.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.AutoSplitTextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The custom views: Radar, RefreshLayout, AutoSplitTextView, RaceLamp, SearchView (DashBoardViewPager's lock in DashboardFragmentTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Replaces the activity's content on each call, so only the view just shown is attached.
     */
    private <T extends View> T show(T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void theRadarStartsItsWavesAroundItsKernel() throws Exception {
        Radar radar = show(new Radar(activity, null), 300, 300);
        View wave = radar.findViewById(R.id.radar_top_img_1);
        assertEquals(View.INVISIBLE, wave.getVisibility());
        // Before the refresh the first wave is invisible. Afterwards all three waves are expected
        // visible, each with an AnimationSet, while the ring stays invisible.
        radar.refresh();
        // only the posted start: the endless wave loop would keep Robolectric's animation runner
        // busy without its clock moving, so the looper is not idled past it
        for (int i = 0; i < 20 && wave.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        for (int id : new int[] {R.id.radar_top_img_1, R.id.radar_top_img_2, R.id.radar_top_img_3}) {
            assertEquals(View.VISIBLE, radar.findViewById(id).getVisibility());
            assertTrue(radar.findViewById(id).getAnimation() instanceof AnimationSet);
        }
        assertEquals(View.INVISIBLE, radar.findViewById(R.id.radar_top_img_ring).getVisibility());
        // With true, the kernel's background is expected to be created from
        // launchflow_devicesearchfail_001.
        radar.showBlueToothIcon(true);
        assertEquals(R.drawable.launchflow_devicesearchfail_001,
                shadowOf(radar.findViewById(R.id.kernel).getBackground()).getCreatedFromResId());
    }

    @Test
    public void pullToRefreshOnlyWithTheListAtItsTop() throws Exception {
        RefreshLayout refresh = new RefreshLayout(activity);
        ListView list = new ListView(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        refresh.addView(list);
        refresh.setViewGroup(list);
        show(refresh, 300, 300);
        // With the list at row 0 the child cannot scroll up, so a pull would refresh. After row 20
        // is selected it can.
        assertFalse(refresh.canChildScrollUp());
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refresh.canChildScrollUp());
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting isDrag to true makes canChildScrollUp report true even with the list back at its
        // top.
        refresh.isDrag = true;
        assertTrue(refresh.canChildScrollUp());
    }

    @Test
    public void longLinesAreBrokenToTheWidth() throws Exception {
        AutoSplitTextView text = new AutoSplitTextView(activity);
        text.setText("A rather long line that cannot fit into a narrow view\nshort");
        show(text, 120, 400);
        // The split happens while measuring, so a new layout pass is requested and run at width
        // 120.
        text.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        String[] lines = text.getText().toString().split("\n");
        assertTrue(lines.length > 2);
        assertEquals("short", lines[lines.length - 1]);
        for (String line : lines) {
            assertTrue(line, text.getPaint().measureText(line) <= 120);
        }
        // Joining the lines without their breaks must give back the long line unchanged. This
        // shows the split only adds breaks, and the trailing "short" line stays on its own.
        assertEquals("A rather long line that cannot fit into a narrow view", String.join("", lines).replace("short", ""));
    }

    @Test
    public void aLetterWiderThanTheViewGetsALineOfItsOwn() throws Exception {
        AutoSplitTextView text = new AutoSplitTextView(activity);
        // At 60 px each W is wider than the 20 px view, so no line can hold both. Each W is
        // expected alone on its line, giving "W\nW".
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        text.setText("WW");
        text.layout(0, 0, 20, 400);
        // measured on a thread of its own: a split that never ends fails the case instead of hanging the run
        int exactly = View.MeasureSpec.EXACTLY;
        Thread measure = new Thread(() -> text.measure(View.MeasureSpec.makeMeasureSpec(20, exactly), View.MeasureSpec.makeMeasureSpec(400, exactly)));
        measure.setDaemon(true);
        measure.start();
        // Waits at most 10 s. The daemon flag lets the JVM exit even if the thread is still
        // running.
        measure.join(10000);
        assertFalse("the line split never ends", measure.isAlive());
        assertEquals("W\nW", text.getText().toString());
    }

    @Test
    public void theRaceLampDrawsElevenBarsThatRunAgainAfterAReattach() throws Exception {
        RaceLamp lamp = show(new RaceLamp(activity, null), 120, 120);
        assertFalse(lamp.willNotDraw());
        // Laying out at height 60 and then 120 changes the size, after which heights must hold 11
        // entries.
        lamp.layout(0, 0, 120, 60);
        lamp.layout(0, 0, 120, 120);
        assertEquals(11, lamp.heights.size());
        ViewGroup root = (ViewGroup) lamp.getParent();
        // Detaching and reattaching the lamp must set its bars running again. The head of heights
        // is expected to change within about 100 rounds of 20 ms.
        root.removeView(lamp);
        root.addView(lamp, new FrameLayout.LayoutParams(120, 120));
        shadowOf(Looper.getMainLooper()).idle();
        int head = lamp.heights.peek();
        for (int i = 0; i < 100 && lamp.heights.peek() == head; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(lamp.heights.peek() != head);
    }

    @Test
    public void theSearchBarTellsItsQueryAndCancel() throws Exception {
        SearchView search = show(new SearchView(activity), ViewGroup.LayoutParams.MATCH_PARENT, 100);
        List<String> searched = new ArrayList<>();
        int[] cancelled = {0};
        search.setSearchListener(searched::add);
        search.setCancelListener(() -> cancelled[0]++);
        View clear = search.findViewById(R.id.vsearch_del);
        EditText input = search.getEditText();
        assertEquals(View.GONE, clear.getVisibility());
        input.setText("jazz");
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Both the Enter key and the vsearch button report the current query, so "jazz" is
        // recorded twice.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.findViewById(R.id.vsearch).performClick();
        assertEquals(java.util.Arrays.asList("jazz", "jazz"), searched);
        // The clear button empties the input and hides itself again. The cancel button is made
        // visible before its click is counted.
        clear.performClick();
        assertEquals("", search.getInputText());
        assertEquals(View.GONE, clear.getVisibility());
        search.setCancelVisible(true);
        search.findViewById(R.id.vcancel).performClick();
        assertEquals(1, cancelled[0]);
    }
}
