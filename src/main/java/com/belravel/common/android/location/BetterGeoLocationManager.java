package com.belravel.common.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks all enabled location providers for a fix at once and keeps the best location it has seen
 * (the newer one, unless it is much less accurate).
 */
public class BetterGeoLocationManager {

    public interface LocationCallback {
        /** location is null when no provider gave one in time. */
        void onLocation(Location location);
    }

    private static final long SIGNIFICANTLY_NEWER_MILLIS = 2 * 60 * 1000;

    private static Location bestLocation;

    /** The best location seen so far, or null. */
    public static synchronized Location getLastKnownLocation() {
        return bestLocation;
    }

    /** True when a location provider other than the passive one is switched on. */
    public static boolean locationServicesEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && !enabledProviders(manager).isEmpty();
    }

    /**
     * Takes the providers' last known locations, then waits up to timeoutMillis for a new fix; the
     * callback gets the first new fix, or on timeout the best location known, on the main thread.
     * With maxAgeMillis &gt; 0, a known location no older than that is answered at once.
     */
    public static void requestLocation(Context context, long maxAgeMillis, long timeoutMillis, final LocationCallback callback) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<String> providers = manager == null ? new ArrayList<String>() : enabledProviders(manager);
        for (String provider : providers) {
            try {
                offer(manager.getLastKnownLocation(provider));
            } catch (SecurityException e) {
                DLog.v("No location permission for " + provider);
            }
        }
        Location known = getLastKnownLocation();
        if (providers.isEmpty() || (maxAgeMillis > 0 && known != null && System.currentTimeMillis() - known.getTime() <= maxAgeMillis)) {
            handler.post(() -> callback.onLocation(known));
            return;
        }
        final LocationListener listener = new LocationListener() {
            private boolean done;

            @Override
            public void onLocationChanged(Location location) {
                if (done) return;
                done = true;
                manager.removeUpdates(this);
                handler.removeCallbacksAndMessages(null);
                offer(location);
                callback.onLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : providers) {
            try {
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            } catch (SecurityException e) {
                DLog.v("No location permission for " + provider);
            }
        }
        handler.postDelayed(() -> {
            manager.removeUpdates(listener);
            callback.onLocation(getLastKnownLocation());
        }, timeoutMillis);
    }

    private static List<String> enabledProviders(LocationManager manager) {
        List<String> providers = new ArrayList<String>(manager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    private static synchronized void offer(Location location) {
        if (location == null) return;
        if (bestLocation == null || isBetter(location, bestLocation)) {
            bestLocation = location;
            BaseConfig.BEST_LAT = location.getLatitude();
            BaseConfig.BEST_LONG = location.getLongitude();
        }
    }

    private static boolean isBetter(Location location, Location current) {
        long age = location.getTime() - current.getTime();
        if (age > SIGNIFICANTLY_NEWER_MILLIS) return true;
        if (age < -SIGNIFICANTLY_NEWER_MILLIS) return false;
        if (!location.hasAccuracy() || !current.hasAccuracy()) return age >= 0;
        return location.getAccuracy() <= current.getAccuracy() || (age > 0 && location.getAccuracy() <= current.getAccuracy() * 2);
    }
}
