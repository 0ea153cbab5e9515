package quadatro.model;

import org.json.JSONObject;

/**
 * The company settings returned by settings.json.
 */
public class SettingsResponseObject {
    public String companyName = "";
    public String stripePublishableKey = "";

    public SettingsResponseObject(JSONObject response) {
        JSONObject company = response.optJSONObject("company");
        if (company != null) {
            this.companyName = company.optString("name", "");
            this.stripePublishableKey = company.optString("stripe_publishable_key", "");
        }
    }
}
