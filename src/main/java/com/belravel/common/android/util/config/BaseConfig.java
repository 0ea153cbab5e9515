package com.belravel.common.android.util.config;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Platform settings, set by the app's config when the app starts.
 */
public class BaseConfig {

    /** The feed server; every loading path is appended to it. */
    public static String BASE_URL;
    public static int RESOURCE_VERSION = 1;
    /** The venue check uses the venue's 4G status instead of the location check. */
    public static boolean MODE_4G_VENUE_CHECK = false;
    public static boolean VENUE_HAS_4G = false;
    public static boolean IN_VENUE = false;
    /** The best known device location. */
    public static double BEST_LAT = 0;
    public static double BEST_LONG = 0;

    private static boolean memoryRich;

    public static void init(Context context, String baseUrl) {
        BASE_URL = baseUrl;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryRich = am != null && am.getMemoryClass() >= 64;
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static boolean inVenue() {
        return IN_VENUE;
    }

    public static boolean inVenueStatus() {
        return VENUE_HAS_4G;
    }

    public static boolean memoryRichDevice() {
        return memoryRich;
    }
}
