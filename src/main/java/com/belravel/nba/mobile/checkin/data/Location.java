package com.belravel.nba.mobile.checkin.data;

import com.belravel.nba.mobile.social.checkin.CheckinServicesManager.CheckinServiceSelection;

import org.json.JSONObject;

/**
 * A place that a check-in service offers near the user, read from the service's JSON: Facebook
 * places give street, latitude and longitude, Foursquare venues and Gowalla spots address, lat and
 * lng.
 */
public class Location {

	public String id;
	public String name;
	public String address;
	/** Metres from the user. */
	public float distance;

	public Location(JSONObject place, CheckinServiceSelection service, android.location.Location user) {
		boolean facebook = service == CheckinServiceSelection.FB_PLACES;
		JSONObject location = place.optJSONObject("location");
		if (location == null)
			location = new JSONObject();
		id = place.optString("id");
		name = place.optString("name");
		address = location.optString(facebook ? "street" : "address");
		double latitude = location.optDouble(facebook ? "latitude" : "lat");
		double longitude = location.optDouble(facebook ? "longitude" : "lng");
		float[] result = new float[1];
		android.location.Location.distanceBetween(user.getLatitude(), user.getLongitude(), latitude, longitude, result);
		distance = result[0];
	}
}
