/*
 * Builds a team from JSON, which is the sport's shape plus the parent sport's id. Equality and
 * hashing use only ID, so teams parsed twice from the server match in collections.
 */
package quadatro.model;

import quadatro.support.IGIUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IGITeamObject implements Serializable, IGIFavoriteItemInterface {

    public String name;
    public String ID;
    public String sportId;
    public Date createdAt;
    public IGIPhotoObject selectedPhoto;
    public IGIPhotoObject unselectedPhoto;

    public IGITeamObject(JSONObject eventObject) {

        try {
            this.ID = eventObject.getString("id");
            this.name = eventObject.getString("name");
            this.createdAt = IGIUtils.dateFromTimeInterval(eventObject.getLong("created_at"));
            this.selectedPhoto = new IGIPhotoObject(eventObject.optJSONObject("selected_photo").getJSONObject("selected_photo"));
            this.unselectedPhoto = new IGIPhotoObject(eventObject.optJSONObject("unselected_photo").getJSONObject("unselected_photo"));
            // sport_id is read last, so a JSONException on any earlier key leaves sportId null,
            // along with whatever else follows the failing read.
            this.sportId = eventObject.getString("sport_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return this.ID.hashCode();
    }

    /**
     * A non-null argument is cast to IGITeamObject before the IDs are compared, and hashCode
     * agrees because it hashes the same ID.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            return this.ID.equals(((IGITeamObject) obj).ID);
        }
        return false;
    }
}
