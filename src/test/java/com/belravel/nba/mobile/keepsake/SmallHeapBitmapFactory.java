/*
 * Shadows BitmapFactory so each full decode first reads only the image bounds, estimates the pixel
 * bytes with checkHeap and throws OutOfMemoryError when they exceed heapBytes; otherwise the
 * normal decode runs. Calls that ask only for bounds pass straight through, since they allocate no
 * pixels.
 */
package com.belravel.nba.mobile.keepsake;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A phone's heap for the tests: a decode whose bitmap would need more than heapBytes throws
 * OutOfMemoryError, as a phone's decoder does when the app's heap can't hold the bitmap. Robolectric
 * itself has no such limit.
 */
@Implements(value = BitmapFactory.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class SmallHeapBitmapFactory extends ShadowNativeBitmapFactory {
    /**
     * Shared static limit: tests lower it before the decode they want to fail, and Phone.start
     * resets it to Long.MAX_VALUE.
     */
    static long heapBytes = Long.MAX_VALUE;

    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        if (opts == null || !opts.inJustDecodeBounds) {
            BitmapFactory.Options bounds = boundsOptions();
            // A reflector @Direct call reaches the real BitmapFactory method instead of this
            // shadow, so the bounds pass doesn't recurse.
            reflector(Api.class).decodeFile(pathName, bounds);
            checkHeap(bounds, opts);
        }
        return reflector(Api.class).decodeFile(pathName, opts);
    }

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        if (opts == null || !opts.inJustDecodeBounds) {
            // The bounds pass consumes the stream, so it is buffered with a 1 MiB mark to rewind
            // to; a header read beyond that makes reset fail, surfacing as IllegalStateException.
            InputStream in = new BufferedInputStream(is, 1 << 20);
            in.mark(1 << 20);
            BitmapFactory.Options bounds = boundsOptions();
            ShadowNativeBitmapFactory.decodeStream(in, null, bounds);
            try {
                in.reset();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            checkHeap(bounds, opts);
            is = in;
        }
        // After a bounds pass, is is the rewound buffered stream, so the full decode starts again
        // from the first byte.
        return ShadowNativeBitmapFactory.decodeStream(is, outPadding, opts);
    }

    @Implementation
    protected static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
        if (opts == null || !opts.inJustDecodeBounds) {
            BitmapFactory.Options bounds = boundsOptions();
            reflector(Api.class).decodeByteArray(data, offset, length, bounds);
            checkHeap(bounds, opts);
        }
        return reflector(Api.class).decodeByteArray(data, offset, length, opts);
    }

    private static BitmapFactory.Options boundsOptions() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        return bounds;
    }

    private static void checkHeap(BitmapFactory.Options bounds, BitmapFactory.Options opts) {
        // A null opts or a non-positive inSampleSize counts as 1.
        int sample = opts == null ? 1 : Math.max(1, opts.inSampleSize);
        // Assumes 4 bytes per pixel whatever the options ask; 4L keeps the product in long. For
        // 2400 × 1800 at sample 2: 1200 × 900 × 4 = 4,320,000.
        long bytes = 4L * (bounds.outWidth / sample) * (bounds.outHeight / sample);
        if (bytes > heapBytes) {
            throw new OutOfMemoryError("Failed to allocate a " + bytes + " byte allocation");
        }
    }

    /**
     * No decodeStream here: the superclass's static method is called directly instead.
     */
    @ForType(BitmapFactory.class)
    interface Api {
        @Static @Direct
        Bitmap decodeFile(String pathName, BitmapFactory.Options opts);

        @Static @Direct
        Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts);
    }
}
