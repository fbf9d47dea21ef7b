/*
 * Looks up resources by their text names and checks which resource id comes back.
 * DrawableTintUtils covers drawables and strings, including fallbacks for unknown names and
 * replacements of product words in phrases. DrawableSelectorFactory builds a pressed/normal
 * selector from two drawable names.
 */
package com.melvinor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resources found by name: drawables, texts with the product words replaced, selectors. */
@RunWith(RobolectricTestRunner.class)
public class ResourceLookupTest {

    /**
     * Robolectric records which resource a drawable was inflated from, so the tests compare
     * resource ids rather than pixels.
     */
    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void drawablesAndTextsByName() {
        WAApplication app = WAApplication.instance;
        assertEquals(R.drawable.icon_green, resId(DrawableTintUtils.getDrawableByName(app, 0, "icon_green")));
        // An unknown drawable name falls back to R.drawable.global_images instead of returning
        // null.
        assertEquals(R.drawable.global_images, resId(DrawableTintUtils.getDrawableByName(app, 0, "no_such_image")));
        String title = app.getString(R.string.app_title);
        assertEquals(title, DrawableTintUtils.getLocalizedString("app_title"));
        // A phrase with no string resource of that name is returned with "iPhone" replaced by
        // "Phone".
        assertEquals("Open it on your Phone", DrawableTintUtils.getLocalizedString("Open it on your iPhone"));
        assertEquals("", DrawableTintUtils.getLocalizedString("IS_NULL_HOLDER"));
        // When the name matches no string resource, the text for the given id is used; when the
        // name does match, as on the next line, that resource wins over the id.
        assertEquals(app.getString(R.string.global_pleasewait), DrawableTintUtils.getStringOrDefault(app, R.string.global_pleasewait, "no_such_text"));
        assertEquals(app.getString(R.string.app_title), DrawableTintUtils.getStringOrDefault(app, R.string.global_pleasewait, "app_title"));
    }

    @Test
    public void selectorsByName() {
        WAApplication app = WAApplication.instance;
        // The first name becomes the normal state and the second the pressed state.
        StateListDrawable selector = DrawableSelectorFactory.getInstance(app)
                .buildSelector(app.getResources(), app.getPackageName(), "icon_green", "icon_red");
        // findStateDrawableIndex picks the entry that matches the given state set, so each lookup
        // lands on one of the two entries.
        int pressed = selector.findStateDrawableIndex(new int[] {android.R.attr.state_pressed});
        int normal = selector.findStateDrawableIndex(new int[] {android.R.attr.state_enabled});
        assertEquals(R.drawable.icon_red, resId(selector.getStateDrawable(pressed)));
        assertEquals(R.drawable.icon_green, resId(selector.getStateDrawable(normal)));
    }
}
