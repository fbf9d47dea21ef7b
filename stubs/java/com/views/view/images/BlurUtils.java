/*
 * Stands in for com.views.view.images.BlurUtils, the image blur helper of an outside widget
 * library that no registry serves under this package.
 */
package com.views.view.images;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur run horizontally, then vertically.
 */
public class BlurUtils {

    /**
     * @param src the bitmap to blur
     * @param radius blur radius in pixels; below 1 returns null
     * @param canReuseInBitmap true writes the result into src (which must be mutable), false
     *                         blurs a copy
     * @return the blurred bitmap
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return null;
        }
        Bitmap bitmap = canReuseInBitmap ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxPass(pix, tmp, w, h, radius, 1, w);
        boxPass(tmp, pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction. len is the
     * length of a line, lines the number of lines, step the index distance between neighbours
     * on a line and lineStep the distance between line starts.
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                int from = Math.max(0, i - radius);
                int to = Math.min(len - 1, i + radius);
                for (int k = from; k <= to; k++) {
                    int p = in[start + k * step];
                    a += (p >>> 24);
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
