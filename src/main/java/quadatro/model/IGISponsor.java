/*
 * Reads a sponsor's name, link and logo from JSON. A missing name or url stays "", and the photo
 * stays empty unless the logo is nested one level down, as photo.photo.
 */
package quadatro.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Sponsor of an item: logo (photo.photo), name and link.
 */
public class IGISponsor implements Serializable {
    public IGIPhotoObject photo = new IGIPhotoObject();
    public String name = "";
    public String url = "";

    public IGISponsor(JSONObject json) {
        JSONObject photoObject = json.optJSONObject("photo");
        if (photoObject != null && photoObject.optJSONObject("photo") != null) {
            this.photo = new IGIPhotoObject(photoObject.optJSONObject("photo"));
        }
        this.name = json.optString("name", "");
        this.url = json.optString("url", "");
    }
}
