package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Images (logos, headshots, photos) loaded by URL and kept in memory.
 */
public class ImageCache {

    public interface ImageCacheListener {
        void onImageRetreived(String url, Bitmap image, Object tag);
    }

    private static final UrlBitmapCache cache = new UrlBitmapCache(16 * 1024 * 1024);

    public static boolean containsImageForUrl(String url) {
        return cache.contains(url);
    }

    public static Bitmap cachedImageForUrl(String url) {
        return cache.get(url);
    }

    /** The listener gets the image (null when it can't be loaded) through the handler, or on the main thread. */
    public static void retreiveImage(Handler handler, String url, ImageCacheListener listener, Object tag) {
        cache.retrieve(handler, url, listener, tag);
    }

    public static void clearCache() {
        cache.clear();
    }
}
