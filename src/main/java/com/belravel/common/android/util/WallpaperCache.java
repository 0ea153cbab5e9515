package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Images loaded by URL, full-screen ones (templates, wallpapers) and, as ThumbnailCache, list icons and thumbnails,
 * kept apart from ImageCache.
 */
public class WallpaperCache {

    private static final UrlBitmapCache cache = new UrlBitmapCache(32 * 1024 * 1024);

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

    /** Loads the image ahead of its use. */
    public static void cacheImage(Handler handler, String url, Object tag) {
        cache.retrieve(handler, url, null, tag);
    }
}
