/*
 * Builds a user from a backend JSON object and gives a default to every field except id. That lets
 * one constructor serve both short user objects and the full signed-in profile. Text fields go
 * through text(), which maps JSON null to a fallback. dob is read as seconds since the epoch and
 * is formatted for display by getDobString.
 */
package quadatro.model;

import quadatro.support.IGIUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the backend returns it. Only "id" is required: bids and auctions carry short user
 * objects, while the signed-in user also has a token, card count, address and favourites.
 */
public class IGIUserObject implements Serializable {
    public String ID;
    public String accessToken;
    public String email = "";
    public String firstname = "";
    public String lastname = "";
    public String phoneNumber = "";
    public String stripeCustomerId;
    public int ccCount = 0;
    public boolean notificationEnabled = false;
    public Date dob;
    public IGIAddress shippingAddress;
    public IGIPhotoObject photo = new IGIPhotoObject();
    public ArrayList<IGISportObject> favSports = new ArrayList<>();
    public ArrayList<IGITeamObject> favTeams = new ArrayList<>();

    public IGIUserObject(JSONObject json) throws JSONException {
        // getString throws JSONException when "id" is absent or null, so the constructor fails
        // rather than build a user without one.
        this.ID = json.getString("id");
        this.accessToken = text(json, "access_token", null);
        this.email = text(json, "email", "");
        this.firstname = text(json, "first_name", "");
        this.lastname = text(json, "last_name", "");
        this.phoneNumber = text(json, "telephone_number", "");
        this.stripeCustomerId = text(json, "stripe_customer_id", null);
        this.ccCount = json.optInt("cc_count", 0);
        this.notificationEnabled = json.optBoolean("notification_enabled", false);
        if (json.has("dob") && !json.isNull("dob")) {
            // The value is seconds, so 86400 becomes 86,400,000 ms, one day after the epoch.
            this.dob = IGIUtils.dateFromTimeInterval(json.getLong("dob"));
        }
        if (json.optJSONObject("shipping_address") != null) {
            this.shippingAddress = new IGIAddress(json.getJSONObject("shipping_address"));
        }
        JSONObject photoObject = json.optJSONObject("photo");
        // The image sits at photo.photo. Without that inner object, the empty photo set on the
        // field is kept.
        if (photoObject != null && photoObject.optJSONObject("photo") != null) {
            this.photo = new IGIPhotoObject(photoObject.getJSONObject("photo"));
        }
        JSONArray sports = json.optJSONArray("favourite_sports");
        // The null check in the loop condition makes a missing array add nothing, so the lists
        // stay empty rather than null.
        for (int i = 0; sports != null && i < sports.length(); i++) {
            this.favSports.add(new IGISportObject(sports.getJSONObject(i)));
        }
        JSONArray teams = json.optJSONArray("favourite_teams");
        for (int i = 0; teams != null && i < teams.length(); i++) {
            this.favTeams.add(new IGITeamObject(teams.getJSONObject(i)));
        }
    }

    private static String text(JSONObject json, String key, String fallback) {
        // isNull is true both for a missing key and for JSON null, so both give the fallback. Any
        // other value passes through optString, which turns numbers into text.
        return json.isNull(key) ? fallback : json.optString(key, fallback);
    }

    /**
     * The birthday as "Mar 5, 1990", or "" when none is known.
     */
    public String getDobString() {
        if (this.dob == null) {
            return "";
        }
        // Locale.US keeps English month names whatever the device language is.
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(this.dob);
    }
}
