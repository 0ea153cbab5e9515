package quadatro.webservices;

import org.json.JSONObject;

/**
 * Result of a backend request: (result, null, status) on success, (null, error, status) on failure.
 */
public interface IGIWebServicesCallback {
    void responseReceived(Object object, JSONObject error, int statusCode);
}
