package com.belravel.nba.mobile.social.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.checkin.data.Location;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A check-in service that the user signs in to with OAuth (Foursquare, Gowalla): its sign-in page,
 * shown by CheckinLoginActivity, gives an authorization code, which is traded for an access token.
 * The token and the user's name are kept in shared preferences. The sync methods block, so they
 * are called off the UI thread.
 */
abstract class CheckinServiceSettings {

	private static final String PREF_TOKEN = "access token";
	private static final String PREF_NAME = "user name";

	private final String url;
	private final int requestCode;
	private final String codeExtra;
	private final SharedPreferences prefs;

	/**
	 * @param requestCode, codeExtra - the request code the sign-in screen is started with, and the
	 * name of the extra its result carries the code in
	 */
	CheckinServiceSettings(Context c, String service, int urlResource, int requestCode, String codeExtra) {
		url = c.getString(urlResource);
		this.requestCode = requestCode;
		this.codeExtra = codeExtra;
		prefs = c.getSharedPreferences("Check-in service " + service, Context.MODE_PRIVATE);
	}

	/**
	 * Opens the sign-in page; the code comes back to the activity's onActivityResult.
	 */
	public void loginSync(Activity a) {
		Intent i = new Intent(a, CheckinLoginActivity.class);
		i.putExtra(CheckinLoginActivity.EXTRA_URL,
				url + "oauth2/authenticate?response_type=code&redirect_uri=" + Uri.encode(CheckinLoginActivity.REDIRECT_URI));
		i.putExtra(CheckinLoginActivity.EXTRA_CODE_KEY, codeExtra);
		a.startActivityForResult(i, requestCode);
	}

	/**
	 * @return true if the service traded the code for a token
	 */
	public boolean authorizeSync(String code) {
		Connection connection = ConnectionFactory.getConnection(url + "oauth2/access_token?grant_type=authorization_code&code=" + Uri.encode(code),
				ConnectionFactory.RequestMethod.GET, null, null, null, false, false);
		if (!connection.dataValid)
			return false;
		try {
			JSONObject result = new JSONObject(new String(connection.data));
			prefs.edit()
					.putString(PREF_TOKEN, result.getString("access_token"))
					.putString(PREF_NAME, result.getString("user_name"))
					.commit();
			return true;
		} catch (JSONException e) {
			DLog.e("Error reading the access token", e);
			return false;
		}
	}

	public void deauthorize() {
		prefs.edit().clear().commit();
	}

	public String getUserName() {
		return prefs.getString(PREF_NAME, null);
	}

	/**
	 * @param note - already URL-encoded
	 */
	public void checkInSync(Location loc, String note) throws IOException {
		Connection connection = ConnectionFactory.getConnection(
				url + "checkins/add?venueId=" + Uri.encode(loc.id) + "&shout=" + note + "&oauth_token=" + token(),
				ConnectionFactory.RequestMethod.POST, null, null, null, false, false);
		if (!connection.dataValid)
			throw new IOException("Check-in refused (" + connection.code + ")");
	}

	JSONArray requestNearbySync(android.location.Location user) throws IOException, JSONException {
		Connection connection = ConnectionFactory.getConnection(
				url + "venues/search?ll=" + user.getLatitude() + "," + user.getLongitude() + "&oauth_token=" + token(),
				ConnectionFactory.RequestMethod.GET, null, null, null, false, false);
		if (!connection.dataValid)
			throw new IOException("Places not loaded (" + connection.code + ")");
		return new JSONObject(new String(connection.data)).getJSONObject("response").getJSONArray("venues");
	}

	private String token() {
		return Uri.encode(prefs.getString(PREF_TOKEN, ""));
	}
}
