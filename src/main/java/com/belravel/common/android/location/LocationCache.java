package com.belravel.common.android.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * The last location the venue check found, with the time it was found, kept across launches.
 */
public class LocationCache {

    private static final String PREFS = "location cache";
    private static final String KEY_LAT = "latitude";
    private static final String KEY_LNG = "longitude";
    private static final String KEY_TIME = "time";

    public static void store(Context context, Location location) {
        prefs(context).edit()
                .putString(KEY_LAT, String.valueOf(location.getLatitude()))
                .putString(KEY_LNG, String.valueOf(location.getLongitude()))
                .putLong(KEY_TIME, System.currentTimeMillis())
                .apply();
    }

    /** The cached location, or null when none was stored. */
    public static Location getLocation(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_TIME)) return null;
        Location location = new Location("cache");
        location.setLatitude(Double.parseDouble(prefs.getString(KEY_LAT, "0")));
        location.setLongitude(Double.parseDouble(prefs.getString(KEY_LNG, "0")));
        location.setTime(prefs.getLong(KEY_TIME, 0));
        return location;
    }

    /** True when no location is cached or it was found more than maxAgeMillis ago. */
    public static boolean isExpired(Context context, long maxAgeMillis) {
        SharedPreferences prefs = prefs(context);
        return !prefs.contains(KEY_TIME) || System.currentTimeMillis() - prefs.getLong(KEY_TIME, 0) > maxAgeMillis;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
