/*
 * Connects the Gowalla check-in account to the shared check-in settings base. The constructor
 * gives the base the service key, the API URL resource, and the social settings screen's request
 * code and auth-code extra. Spot lookup reuses the base's nearby request.
 */
package com.belravel.nba.mobile.social.checkin;

import android.content.Context;

import com.belravel.nba.mobile.settings.social.SocialSettingsActivity;
import com.fenbenor.cavaliers.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's Gowalla account, one of the check-in services.
 */
class GowallaSettings extends CheckinServiceSettings {

	GowallaSettings(Context c) {
		super(c, "gowalla", R.string.gowalla_api_url,
				SocialSettingsActivity.REQUEST_GOWALLA_AUTH, SocialSettingsActivity.EXTRA_GOWALLA_AUTH_CODE);
	}

	public JSONArray requestSpotsSync(android.location.Location user) throws IOException, JSONException {
		return requestNearbySync(user);
	}
}
