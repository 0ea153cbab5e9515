package com.belravel.common.android.location;

import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.config.BaseConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A loading screen that is open only in the venue. The venue check finds the device's location
 * (through LocationCache and BetterGeoLocationManager) and compares it with the venue, which the
 * app's resources name: strings venue_latitude and venue_longitude, integer venue_radius (metres).
 * The venue status is kept for the whole app (BaseConfig.IN_VENUE).
 */
public abstract class GeoFencedVenueActivity extends LoadingActivity {

    /** How long a location found by a check still answers the next one. */
    public static final long CACHE_EXPIRATION_MILLIS = 10 * 60 * 1000;
    /** How long a check waits for a new location. */
    public static final long LOCATION_TIMEOUT_MILLIS = 20 * 1000;

    public interface LocationUpdateListener {
        void onLocationUpdated(boolean locationRequestMade, boolean locationFound);
    }

    public enum VenueStatus { UNKNOWN, IN_VENUE, OUT_OF_VENUE }

    private static VenueStatus status = VenueStatus.UNKNOWN;
    private static boolean lbsDialogCanceled;

    protected boolean userIsInVenue() {
        return status == VenueStatus.IN_VENUE;
    }

    /** The user turned down the question to switch on location services. */
    protected boolean userCanceledLbsDialog() {
        return lbsDialogCanceled;
    }

    protected VenueStatus venueStatus() {
        return status;
    }

    /** Whether the screen's documents are asked for with the device's location. */
    protected boolean reportLocationParameters() {
        return false;
    }

    @Override
    protected Map<String, String> getLoadingParameters() {
        Location location = BetterGeoLocationManager.getLastKnownLocation();
        if (!reportLocationParameters() || location == null) return super.getLoadingParameters();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("lat", String.valueOf(location.getLatitude()));
        parameters.put("lng", String.valueOf(location.getLongitude()));
        return parameters;
    }

    /**
     * Checks whether the user is in the venue. A location cached by an earlier check answers it
     * unless bypassCache; otherwise a location no older than CACHE_EXPIRATION_MILLIS does, or a new
     * one is asked for. showPopup asks the user to switch location services on when they are off.
     */
    protected void venueCheck(boolean showPopup, boolean showSpinner, LocationUpdateListener listener, boolean bypassCache) {
        Location cached = bypassCache || LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS) ? null : LocationCache.getLocation(this);
        if (cached != null) {
            evaluate(cached);
            listener.onLocationUpdated(false, true);
        } else {
            requestLocation(showPopup, showSpinner, listener, CACHE_EXPIRATION_MILLIS);
        }
    }

    /** The venue check with a new location, whatever is cached or known. */
    protected void venueCheckForceUpdate(boolean showPopup, boolean showSpinner, LocationUpdateListener listener, boolean bypassCache) {
        requestLocation(showPopup, showSpinner, listener, 0);
    }

    private void requestLocation(boolean showPopup, final boolean showSpinner, final LocationUpdateListener listener, long maxAgeMillis) {
        if (!BetterGeoLocationManager.locationServicesEnabled(this)) {
            if (showPopup) {
                Popup.actionPopup(this, "Location Services", "Turn on location services to see whether you are in the venue.",
                        () -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)), "Settings",
                        () -> lbsDialogCanceled = true, "Cancel");
            }
            evaluate(null);
            listener.onLocationUpdated(false, false);
            return;
        }
        if (showSpinner) showSpinner();
        BetterGeoLocationManager.requestLocation(this, maxAgeMillis, LOCATION_TIMEOUT_MILLIS, location -> {
            if (showSpinner) hideSpinner();
            if (location != null) LocationCache.store(this, location);
            evaluate(location);
            listener.onLocationUpdated(true, location != null);
        });
    }

    private void evaluate(Location location) {
        int lat = ResourceCache.retrieveStringResourceId(this, "venue_latitude");
        int lng = ResourceCache.retrieveStringResourceId(this, "venue_longitude");
        int radius = ResourceCache.retrieveIntegerResourceId(this, "venue_radius");
        if (location == null || lat == 0 || lng == 0 || radius == 0) {
            status = VenueStatus.UNKNOWN;
        } else {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    Double.parseDouble(getString(lat)), Double.parseDouble(getString(lng)), distance);
            status = distance[0] <= getResources().getInteger(radius) ? VenueStatus.IN_VENUE : VenueStatus.OUT_OF_VENUE;
        }
        BaseConfig.IN_VENUE = status == VenueStatus.IN_VENUE;
        DLog.v("Venue check: " + status);
    }
}
