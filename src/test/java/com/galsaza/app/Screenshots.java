package com.galsaza.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Screenshots under Robolectric: needs @GraphicsMode(GraphicsMode.Mode.NATIVE) on the test class. */
public final class Screenshots {
    private Screenshots() {}

    /** Draws the activity's whole window (decor view) into a Bitmap. */
    public static Bitmap capture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes {@link #capture} as a PNG file and returns it. */
    public static File save(Activity activity, File png) throws IOException {
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            if (!capture(activity).compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG encoding failed");
            }
        }
        return png;
    }
}
