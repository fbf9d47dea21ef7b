/*
 * Exercises the skin code on two paths. SkinLoader loads a package file asynchronously and reports
 * through a LoadCallback, whose results then feed ThemeResources.getColorByName. ViewThemer
 * colours a view tree according to the skin type stored in SkinPrefs. The app's own compiled
 * resources, located through Robolectric's test config, act as the skin package, so colours read
 * from it can be compared with the app's.
 */
package com.galsaza.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import java.io.InputStream;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Skins: loading a skin package, colours from it or from the app, theming a view tree. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    /** The app's own resource package, standing as a skin package on storage. */
    private static String skinApk() throws Exception {
        // Robolectric's test_config.properties names the resource package built for the tests
        // under android_resource_apk, and that path is returned as it stands.
        Properties p = new Properties();
        try (InputStream in = SkinTest.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            p.load(in);
        }
        return p.getProperty("android_resource_apk");
    }

    @Test
    public void aSkinPackageIsLoadedAndItsColoursUsed() throws Exception {
        WAApplication app = WAApplication.instance;
        // The callback may run after loadSkinResources returns, so its results go into arrays the
        // anonymous class can fill: path, Resources and package name, plus a failure count.
        Object[] loaded = new Object[3];
        int[] failed = {0};
        SkinLoader.LoadCallback callback = new SkinLoader.LoadCallback() {
            public void onLoadStart() {
            }

            public void onLoaded(String path, Resources resources, String packageName) {
                loaded[0] = path;
                loaded[1] = resources;
                loaded[2] = packageName;
            }

            public void onLoadFailed() {
                failed[0]++;
            }
        };
        // A file that is not there must end in exactly one onLoadFailed before the real package is
        // tried.
        SkinLoader.loadSkinResources(app, SkinPathHolder.basePath + "skin_none.apk", callback);
        assertTrue(AppHost.waitFor(() -> failed[0] == 1, 5000));
        String apk = skinApk();
        SkinLoader.loadSkinResources(app, apk, callback);
        assertTrue(AppHost.waitFor(() -> loaded[1] != null, 5000));
        assertEquals(apk, loaded[0]);
        assertEquals(app.getPackageName(), loaded[2]);
        Resources skin = (Resources) loaded[1];
        // a colour the skin has comes from the skin; one it lacks from the app's fallback resource
        assertEquals(skin.getColor(R.color.color_content_bg), ThemeResources.getColorByName(app, R.color.red, skin, "color_content_bg", (String) loaded[2]));
        assertEquals(app.getResources().getColor(R.color.red),
                ThemeResources.getColorByName(app, R.color.red, skin, "color_header_bg_unusable", (String) loaded[2]));
    }

    @Test
    public void theThemeColoursAViewTree() throws Exception {
        LinearLayout root = new LinearLayout(WAApplication.instance);
        TextView text = new TextView(WAApplication.instance);
        Button back = new Button(WAApplication.instance);
        // The vback id marks the button, and under skin type 0 it is expected to be white like the
        // plain text.
        back.setId(R.id.vback);
        root.addView(text);
        root.addView(back);
        // skin type 0 (the default): white text
        SkinPrefs.setSkinType(0);
        ViewThemer.applyTheme(root);
        assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
        assertEquals(0xFFFFFFFF, back.getCurrentTextColor());
        assertEquals(WAApplication.instance.getResources().getColor(R.color.color_content_bg),
                ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor());
        // another skin type: the font colour resource
        SkinPrefs.setSkinType(1);
        // Only applyTextColors runs here, so just the text colour is checked after the switch to
        // type 1.
        ViewThemer.applyTextColors(root);
        assertEquals(WAApplication.instance.getResources().getColor(R.color.color_font_default), text.getCurrentTextColor());
    }
}
