/*
 * Parses a venue from JSON: identity, description, a nested photo, an address object and optional
 * coordinates.
 */
package quadatro.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIVenue {

    public String name;
    public String ID;
    public String description;
    public IGIPhotoObject photo;
    public IGIAddress address;
    public double latitude;
    public double longitude;

    public IGIVenue(JSONObject venueObject) {


        try {
            this.ID = venueObject.getString("id");
            this.name = venueObject.getString("name");
            this.description = venueObject.getString("description");
            // The photo data is nested under a second "photo" key inside the outer "photo" object.
            this.photo = new IGIPhotoObject(venueObject.getJSONObject("photo").getJSONObject("photo"));
            this.address = new IGIAddress(venueObject.getJSONObject("address"));
            // org.json's isNull is also true for a missing key, so an absent or null latitude or
            // longitude leaves 0.0.
            if (!venueObject.isNull("latitude")) {
                this.latitude = venueObject.getDouble("latitude");
            }

            if (!venueObject.isNull("longitude")) {
                this.longitude = venueObject.getDouble("longitude");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
