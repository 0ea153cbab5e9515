/*
 * Holds the url of one video, read from "url"; it is "" when the key is absent.
 */
package quadatro.model;

import java.io.Serializable;

import org.json.JSONObject;

public class IGIVideoObject implements Serializable {
    public String videoUrl = "";

    public IGIVideoObject() {
    }

    public IGIVideoObject(JSONObject json) {
        this.videoUrl = json.optString("url", "");
    }
}
