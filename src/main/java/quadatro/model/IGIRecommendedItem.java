package quadatro.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A buy-now item offered to a user who lost a bid or an auction round.
 */
public class IGIRecommendedItem implements Serializable {
    public String ID;
    public String title;
    public double price;
    public String photo;

    public IGIRecommendedItem(JSONObject json) throws JSONException {
        this.ID = json.getString("id");
        this.title = json.getString("title");
        this.price = json.optDouble("price", 0);
        this.photo = json.isNull("photo") ? null : json.optString("photo", null);
    }
}
