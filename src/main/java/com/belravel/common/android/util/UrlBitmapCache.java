/*
 * Keeps downloaded bitmaps in an LruCache bounded by their total byte count and fetches missing
 * ones over HTTP on a pool of three threads. Each instance has its own LruCache, but all instances
 * share the pool. retrieve always answers through a Handler: right away from memory when the image
 * is there, otherwise after the download, with null when it failed.
 */
package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.belravel.common.android.network.OkConnectionFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Images downloaded by URL, kept in memory up to a size; the engine of ImageCache, ThumbnailCache
 * and WallpaperCache.
 */
class UrlBitmapCache {

    /**
     * Static, so across every instance at most three downloads run at a time and the rest wait in
     * the pool's queue.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(3);

    private final LruCache<String, Bitmap> images;

    UrlBitmapCache(int maxBytes) {
        images = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measuring in bytes makes maxBytes a memory limit, not an entry count; a
                // 1000x1000 ARGB_8888 bitmap counts as 4,000,000.
                return value.getByteCount();
            }
        };
    }

    boolean contains(String url) {
        return images.get(url) != null;
    }

    Bitmap get(String url) {
        return images.get(url);
    }

    void clear() {
        images.evictAll();
    }

    /** Downloads the image unless it is cached, then tells the listener (null image on failure) through the handler. */
    void retrieve(Handler handler, final String url, final ImageCache.ImageCacheListener listener, final Object tag) {
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        Bitmap cached = images.get(url);
        if (cached != null) {
            if (listener != null) target.post(() -> listener.onImageRetreived(url, cached, tag));
            return;
        }
        loader.execute(() -> {
            Bitmap image = null;
            try (Response response = OkConnectionFactory.getCachedClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful()) image = BitmapFactory.decodeStream(response.body().byteStream());
            } catch (Exception e) {
                DLog.e("Error loading image " + url, e);
            }
            // Failed loads are not stored, so a later retrieve of that URL downloads again; two
            // retrieves racing on one URL both download.
            if (image != null) images.put(url, image);
            final Bitmap result = image;
            if (listener != null) target.post(() -> listener.onImageRetreived(url, result, tag));
        });
    }
}
