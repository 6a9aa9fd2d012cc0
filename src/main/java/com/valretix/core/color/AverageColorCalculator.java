/*
 * Sums each channel over every pixel, reading the bitmap one row at a time, and reports the
 * integer mean of red, green, blue and alpha through the callback. A null or recycled bitmap
 * yields onFailure instead.
 */
package com.valretix.core.color;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Computes the average colour of a bitmap. The callers start it on a thread of their own, and the
 * callback runs on that thread when run() ends.
 */
public class AverageColorCalculator implements Runnable {

    public interface ColorCallback {
        void onSuccess(int red, int green, int blue, int alpha);

        void onFailure(String msg);
    }

    private final Bitmap bitmap;
    private final ColorCallback callback;

    public AverageColorCalculator(Bitmap bitmap, ColorCallback callback) {
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (bitmap == null || bitmap.isRecycled()) {
            callback.onFailure("The bitmap is null or recycled.");
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One row at a time, so a large image needs no buffer of its full size.
        int[] row = new int[width];
        // The sums are longs because each channel adds up to 255 per pixel; even a
        // 100-million-pixel image stays near 2.6e10, far below the long range.
        long red = 0, green = 0, blue = 0, alpha = 0;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int pixel : row) {
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                alpha += Color.alpha(pixel);
            }
        }
        long count = (long) width * height;
        // Integer division truncates: a red total of 1000 over 3 pixels gives 333.
        callback.onSuccess((int) (red / count), (int) (green / count), (int) (blue / count), (int) (alpha / count));
    }
}
