package quadatro.model;

import org.json.JSONObject;

/**
 * The settings returned by settings.json (nothing reads their values).
 */
public class SettingsResponseObject {

    public SettingsResponseObject(JSONObject response) {
    }
}
