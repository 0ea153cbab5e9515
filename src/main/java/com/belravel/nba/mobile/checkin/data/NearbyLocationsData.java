/*
 * Builds the places a service returned into Location objects and orders them by distance from the
 * user, nearest first.
 */
package com.belravel.nba.mobile.checkin.data;

import com.belravel.nba.mobile.social.checkin.CheckinServicesManager.CheckinServiceSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The places a check-in service found near the user, nearest first.
 */
public class NearbyLocationsData extends ArrayList<Location> {

	public NearbyLocationsData(JSONArray places, CheckinServiceSelection service, android.location.Location user) {
		// Entries that are not JSON objects give null from optJSONObject and are skipped.
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.optJSONObject(i);
			if (place != null)
				add(new Location(place, service, user));
		}
		// Ascending by distance in metres; Collections.sort is stable, so equal distances keep the
		// service's order.
		Collections.sort(this, new Comparator<Location>() {
			public int compare(Location a, Location b) {
				return Float.compare(a.distance, b.distance);
			}
		});
	}
}
