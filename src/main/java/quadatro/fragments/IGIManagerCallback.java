package quadatro.fragments;

import org.json.JSONObject;

/**
 * Result of an IGIManager call: the result object, or an error of the form {"errors": [...]}.
 */
public interface IGIManagerCallback {
    void responseReceived(Object object, JSONObject error);
}
