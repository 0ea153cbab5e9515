package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Small images (list icons and thumbnails) loaded by URL, kept apart from ImageCache so that they stay while large images come and go.
 */
public class ThumbnailCache {

    private static final UrlBitmapCache cache = new UrlBitmapCache(4 * 1024 * 1024);

    public static boolean containsImageForUrl(String url) {
        return cache.contains(url);
    }

    public static Bitmap cachedImageForUrl(String url) {
        return cache.get(url);
    }

    /** The listener gets the image (null when it can't be loaded) through the handler, or on the main thread. */
    public static void retreiveImage(Handler handler, String url, ImageCache.ImageCacheListener listener, Object tag) {
        cache.retrieve(handler, url, listener, tag);
    }

    public static void clearCache() {
        cache.clear();
    }
}
