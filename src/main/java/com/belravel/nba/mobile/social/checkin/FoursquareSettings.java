/*
 * Connects the Foursquare check-in account to the shared check-in settings base. The constructor
 * gives the base the service key, the API URL resource, and the social settings screen's request
 * code and auth-code extra. Venue lookup reuses the base's nearby request.
 */
package com.belravel.nba.mobile.social.checkin;

import android.content.Context;

import com.belravel.nba.mobile.settings.social.SocialSettingsActivity;
import com.fenbenor.cavaliers.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's Foursquare account, one of the check-in services.
 */
class FoursquareSettings extends CheckinServiceSettings {

	FoursquareSettings(Context c) {
		super(c, "foursquare", R.string.foursquare_api_url,
				SocialSettingsActivity.REQUEST_FOURSQUARE_AUTH, SocialSettingsActivity.EXTRA_FOURSQUARE_AUTH_CODE);
	}

	public JSONArray requestVenuesSync(android.location.Location user) throws IOException, JSONException {
		return requestNearbySync(user);
	}
}
