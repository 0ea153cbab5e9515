package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Decoding and encoding of the large bitmaps (photos) the app works with, and memory reports in the
 * log. scale is the sample size: each side of the image is divided by it.
 */
public class BitmapUtils {

    /** Logs the heap in use and the most the app may use. */
    public static void memoryCheck() {
        Runtime runtime = Runtime.getRuntime();
        DLog.v("Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB used of " + runtime.maxMemory() / 1024 + " KB");
    }

    /** Logs the bitmap's size (or that there is none), then the heap. */
    public static void memoryCheck(Bitmap bitmap) {
        if (bitmap == null) {
            DLog.v("Bitmap: none");
        } else {
            DLog.v("Bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", " + bitmap.getByteCount() / 1024 + " KB");
        }
        memoryCheck();
    }

    public static byte[] bytesFromBitmap(Bitmap bitmap, CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /** Null when the file can't be read as an image. */
    public static Bitmap decodeFile(String path, int scale) {
        return BitmapFactory.decodeFile(path, options(scale));
    }

    public static Bitmap decodeByteArray(byte[] bytes, int scale) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options(scale));
    }

    /**
     * Decodes a camera or library photo into a bitmap that can be drawn on. BitmapFactory decodes
     * straight into a mutable bitmap, so no copy is staged at tempPath.
     */
    public static Bitmap decodeFileFromCameraMutable(String path, String tempPath, int scale) {
        BitmapFactory.Options options = options(scale);
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    private static BitmapFactory.Options options(int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return options;
    }
}
