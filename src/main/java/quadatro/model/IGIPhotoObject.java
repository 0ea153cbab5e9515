package quadatro.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One uploaded image: {"url": ..., "large": {"url": ...}, "medium": {"url": ...}}. A missing
 * version falls back to the original url.
 */
public class IGIPhotoObject implements Serializable {
    public String largeUrl = "";
    public String mediumUrl;

    public IGIPhotoObject() {
    }

    public IGIPhotoObject(JSONObject json) {
        String url = json.optString("url", "");
        this.largeUrl = versionUrl(json, "large", url);
        this.mediumUrl = versionUrl(json, "medium", url);
    }

    private static String versionUrl(JSONObject json, String version, String fallback) {
        JSONObject versionObject = json.optJSONObject(version);
        if (versionObject != null && versionObject.has("url") && !versionObject.isNull("url")) {
            return versionObject.optString("url");
        }
        return fallback;
    }
}
