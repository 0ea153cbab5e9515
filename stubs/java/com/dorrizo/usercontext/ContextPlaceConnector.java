/*
 * Stand-in for the location-context SDK (geofenced places and the content pushed at them) that the
 * app wraps in GimbalManager; the SDK can not be had here. It delivers the places and content that
 * a run or a test gives it.
 */
package com.dorrizo.usercontext;

import android.location.Location;

import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's places: created places get an id; updateLocation reports each place whose geofence the
 * device has entered to the place listeners (once, until it has left it).
 */
public class ContextPlaceConnector {

    private final List<PlaceEventListener> listeners = new ArrayList<PlaceEventListener>();
    private final List<Place> places = new ArrayList<Place>();
    private final Set<Place> inside = new HashSet<Place>();
    private long nextId = 1;

    ContextPlaceConnector() {
    }

    public void addPlaceEventListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public void createPlace(Place place, Callback<Place> callback) {
        if (place.getPlaceName() == null || place.getPlaceName().isEmpty() || place.getGeoFence() == null) {
            callback.failure(400, "A place needs a name and a geofence");
            return;
        }
        place.setId(nextId++);
        places.add(place);
        callback.success(place);
    }

    public void updateLocation(double latitude, double longitude) {
        for (Place place : places) {
            GeoFenceCircle fence = place.getGeoFence();
            float[] distance = new float[1];
            Location.distanceBetween(latitude, longitude, fence.getLatitude(), fence.getLongitude(), distance);
            boolean in = distance[0] <= fence.getRadius();
            if (!in) {
                inside.remove(place);
            } else if (inside.add(place)) {
                PlaceEvent event = new PlaceEvent(place);
                for (PlaceEventListener listener : new ArrayList<PlaceEventListener>(listeners)) {
                    listener.placeEvent(event);
                }
            }
        }
    }
}
