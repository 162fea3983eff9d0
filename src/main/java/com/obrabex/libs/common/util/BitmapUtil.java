/*
 * Decodes image files at a reduced size, scales bitmaps to a given size, and writes bitmaps to
 * files as JPEG.
 */
package com.obrabex.libs.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    /** Longest side a decoded bitmap keeps; larger files are sampled down by powers of two. */
    private static final int MAX_SIDE = 1024;

    public static Bitmap getSuitableBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // The sample doubles until the longest side fits. For 3000×2000, 3000/2 = 1500 is still
        // over 1024, so sample becomes 4 and 3000/4 = 750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options so the second pass decodes pixels, not just bounds.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap compressBitmapByResolution(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Scales to exactly width by height, ignoring the aspect ratio; filtering smooths the
        // result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 90 JPEG; the result is whether compress succeeded.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            SwitchLogger.e(e);
            return false;
        } finally {
            // The stream is closed on every path, and a failed close is only logged.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                SwitchLogger.e(e);
            }
        }
    }
}
