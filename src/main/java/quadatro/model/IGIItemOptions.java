package quadatro.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One option of an item, such as a size.
 */
public class IGIItemOptions implements Serializable {
    public String ID;
    public String name;

    public IGIItemOptions(JSONObject json) {
        this.ID = json.optString("id");
        this.name = json.optString("name");
    }
}
