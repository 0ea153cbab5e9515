package com.belravel.common.android.util;

/**
 * Small images (list icons and thumbnails) loaded by URL: WallpaperCache serves them under this name.
 */
public class ThumbnailCache extends WallpaperCache {
}
