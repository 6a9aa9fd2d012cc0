/*
 * Reads image sizes and decodes image files at a reduced size with BitmapFactory.
 */
package com.valretix.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /** {width, height} of the image file, or {-1, -1} when it is not a readable image. */
    public static int[] getImageDimenByPathName(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** The image, scaled down by a power of two so that it is not much larger than asked. */
    public static Bitmap getBitmapFromFile(String path, int reqWidth, int reqHeight) {
        int[] size = getImageDimenByPathName(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubling goes on while both halved sizes still reach the request. A 4000x3000 file asked
        // for at 1000x700 gets 2, then 4 (1000x750), and stops before 8. The bitmap therefore
        // stays at least as large as asked.
        while (size[0] / (options.inSampleSize * 2) >= reqWidth
                && size[1] / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
