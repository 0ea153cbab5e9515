package quadatro.webservices;

import android.content.Context;
import android.provider.Settings;

import com.igotitinc.igilibraryv2.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import quadatro.model.IGIAddress;
import quadatro.model.IGIAuctionItemObject;
import quadatro.model.IGIBidItemObject;
import quadatro.model.IGIBuyItemObject;
import quadatro.model.IGIDiscountItemObject;
import quadatro.model.IGIEventObject;
import quadatro.model.IGIItemObject;
import quadatro.model.IGIManager;
import quadatro.model.IGIRaffleItemObject;
import quadatro.model.IGIRequestItem;
import quadatro.model.IGISportObject;
import quadatro.model.IGITeamObject;
import quadatro.model.IGITransaction;
import quadatro.model.IGIUserObject;
import quadatro.model.SettingsResponseObject;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared, singleton object that enables easy communication with the backend.
 * This interacts with an instance of AsyncHttpClient.
 */
public class IGIWebServicesClient {

	private static IGIWebServicesClient sharedInstance = null;
	private static AsyncHttpClient client = null;
	private Context context;

    /**
     * Private constructor. Use getInstance() method to get the singleton instance.
     * */
    private IGIWebServicesClient() {
		super();
		// Each construction replaces the static client, and getInstance() only constructs once, so
		// the headers set below stay on every request sent through this class.
		client = new AsyncHttpClient();
		client.addHeader("Accept", "application/json; text/plain");
		client.addHeader("Content-Type", "application/json; charset=UTF-8");		
		// Every response handler reads its item type strings from this context, so a null context
		// here fails later, inside the callbacks, and not at construction.
		this.context = IGIManager.getInstance().context;
	}
	
    /**
     * Use this method to get the shared instance of this class.
     * */
	public static IGIWebServicesClient getInstance() {	    
		// The instance is created on first use, so IGIManager's context must already be set by
		// then: the constructor copies it once and never reads it again.
		if (sharedInstance == null) {
			sharedInstance = new IGIWebServicesClient();
		}
		return sharedInstance;
	}
	
    /**
     * Sends a GET request through the shared AsyncHttpClient.
     * */
	public void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.get(getAbsoluteUrl(urlString), params, res);
	}
	
    /**
     * Sends a POST request with a JSON body through the shared AsyncHttpClient.
     * */
	public void post(String urlString, JSONObject params,
			AsyncHttpResponseHandler res) {
		
		StringEntity entity = null;
		try {
			// params must not be null, because toString() is called on it here. UTF-8 is a charset
			// every Java platform must support, so the catch below is not reached for this name.
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
		// The same type is also set as a client-wide header in the constructor. Passing it here as
		// well sets it for this entity in particular.
		String contentType = "application/json; charset=UTF-8";
		client.post(this.context, getAbsoluteUrl(urlString), entity, contentType, res);
	}
	
    /**
     * Sends a POST request with request params through the shared AsyncHttpClient.
     * */
    public void postRequest(String urlString, RequestParams params,
                            AsyncHttpResponseHandler res) {

        // Unlike post(), the RequestParams are sent through the library's own params encoding and
        // not as a JSON string entity.
        client.post(this.context, getAbsoluteUrl(urlString), params, res);
    }

    /**
     * Sends a PUT request with a JSON body through the shared AsyncHttpClient.
     * */
	public void put(String urlString, JSONObject params,
			AsyncHttpResponseHandler res) {
		
		StringEntity entity = null;
		try {
			// params must not be null. As in post(), UTF-8 is always supported, so the catch does
			// not run for this charset.
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
		String contentType = "application/json; charset=UTF-8";
		client.put(this.context, getAbsoluteUrl(urlString), entity, contentType, res);
	}

    /**
     * Sends a PUT request with request params through the shared AsyncHttpClient.
     * */
    public void putReq(String urlString, RequestParams params,
                            AsyncHttpResponseHandler res) {

        // Unlike put(), the RequestParams are sent through the library's own params encoding and
        // not as a JSON string entity.
        client.put(this.context, getAbsoluteUrl(urlString), params, res);
    }

    /**
     * Sends a DELETE request with request params through the shared AsyncHttpClient.
     * */
	public void delete(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		
		// The null argument is the extra header array. The params travel as the query string,
		// since a DELETE carries no body here.
		client.delete(context, getAbsoluteUrl(urlString), null, params, res);
	}

    /**
     * Prepends the host from IGIManager to the given route.
     * @return The base URL appended with the given route.
     * @param relativeUrl the specific route
     * */
	private static String getAbsoluteUrl(String relativeUrl) {
		return IGIManager.getInstance().host() + relativeUrl;
	}

    /**
     * Returns an error response in a standardized format, or creates one if needed
     * @param errorResponse the error response from the backend, may be null
     * @return A JSONObject with a JSONArray "errors" that contains error messages
     * */
	private JSONObject getProperError(JSONObject errorResponse) {
    	// Only a null response is replaced. A non-null backend error is returned as is, even if it
    	// has no "errors" array.
    	if (errorResponse == null) {
    		errorResponse = new JSONObject();
    		JSONArray errorArray = new JSONArray();
    		// The callback then gets {"errors":["An unknown error occurred. Please try again."]}
    		// and always has at least one message to show.
    		errorArray.put("An unknown error occurred. Please try again.");
    		try {
    			errorResponse.put("errors", errorArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    	}
    	return errorResponse;
    }

    /** Interfaces with the settings.json web service. Obtains brand-specific company settings.
     * @param igiCallback A single callback that returns the JSONObject response on success or an error on failure.
     * */
    public void getCompanySettings(final IGIWebServicesCallback igiCallback) {

        //Create GET request handler without any GET params
        this.get("settings.json", null, new JsonHttpResponseHandler() {
            // The JSONObject overloads and the plain-text failure overload are overridden. A
            // successful body that parses as a JSON array or as plain text goes to the handler's
            // other overloads, which do not reach igiCallback.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Every success path in this class calls back as (result, null, statusCode), and
                // every failure path as (null, error, statusCode). Callers tell the two apart by
                // which argument is null.
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                igiCallback.responseReceived(null, getProperError(null), statusCode);
            }
        });
    }

    /** Interfaces with the users/login.json web service. Obtains a logged-in user object and then converts the response into an IGIUserObject
     * @param emailAddress The e-mail of the user (inputted by the app)
     * @param password The password of the user (inputted by the app)
     * @param igiCallback A single callback that returns an IGIUserObject on success or an error on failure.
     * */
    public void login(String emailAddress, String password, final IGIWebServicesCallback igiCallback) {

        JSONObject loginData = new JSONObject();

        try {
            loginData.put("email", emailAddress);
            loginData.put("password", password);
            loginData.put("api_key", IGIManager.getInstance().apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("users/login.json", loginData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                IGIUserObject user = null;
                try {
                    JSONObject userResponse = response.getJSONObject("user");
                    user = new IGIUserObject(userResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The callback runs in finally, so it always fires. If "user" is missing or is
                    // not an object, it gets a null user with a null error and the success status
                    // code.
                    igiCallback.responseReceived(user, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });

    }

    /** Interfaces with the signup.json web service. Obtains a logged-in user object and then converts the response into an IGIUserObject
     * @param firstName The first name of the user (inputted by the app)
     * @param lastName The last name of the user (inputted by the app)
     * @param dob The date of birth of the user (if available)
     * @param emailAddress The e-mail of the user (inputted by the app)
     * @param password The password of the user (inputted by the app)
     * @param referralCode The referral code of the new user (if available)
     * @param igiCallback A single callback that returns an IGIUserObject on success or an error on failure.
     * */
    public void signUp(String firstName, String lastName, Date dob, String emailAddress, String password, String referralCode, final IGIWebServicesCallback igiCallback) {
        //Instantiate API call then add user info to it.
        JSONObject signupData = new JSONObject();
        try {
            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("password", password);
            signupData.put("email", emailAddress);
            signupData.put("first_name", firstName);
            signupData.put("last_name", lastName);
            // This 0 is never sent. "dob" is only put when a date is given, so a missing date
            // leaves the key out.
            long unixSeconds = 0;
            if (dob != null) {
                // Whole seconds since the epoch. Integer division truncates toward zero:
                // 1,000,000,000,123 ms gives 1,000,000,000 s, and a date 1,500 ms before 1970
                // gives -1 s.
                unixSeconds = dob.getTime() / 1000L;
                signupData.put("dob", unixSeconds);
            }
            if (referralCode != null) {
                signupData.put("referral_code", referralCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The request sits in finally, so it is sent even if building the body threw partway.
            // In that case only the keys put before the failure go out.
            this.post("users/signup.json", signupData, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    IGIUserObject user = null;
                    try {
                        JSONObject userResponse = response.getJSONObject("user");
                        user = new IGIUserObject(userResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        igiCallback.responseReceived(user, null, statusCode);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
                }
            });
        }
    }

    /** Interfaces with the initialize.json web service. Obtains a new guest user object and then converts the response into an IGIUserObject
     * @param firstName The first name of the user (inputted by the app)
     * @param lastName The last name of the user (inputted by the app)
     * @param emailAddress The e-mail of the user (inputted by the app)
     * @param dob The date of birth of the user (if available)
     * @param phoneNumber The phone number of the user (if applicable)
     * @param igiCallback A single callback that returns an IGIUserObject on success or an error on failure.
     * */
    public void startUserSession(String firstName, String lastName, String emailAddress, Date dob, String phoneNumber, final IGIWebServicesCallback igiCallback) {

        JSONObject signupData = new JSONObject();

        try {
            if (firstName != null) {
                signupData.put("first_name", firstName);
            }
            if (lastName != null) {
                signupData.put("last_name", lastName);
            }
            signupData.put("api_key", IGIManager.getInstance().apiKey);
            // Android's JSONObject.put with a null value removes the key, so a null email leaves
            // "email" out of the body and does not send a JSON null.
            signupData.put("email", emailAddress);
            if (dob != null) {
                long unixSeconds = dob.getTime() / 1000L;
                signupData.put("dob", unixSeconds);
            }
            // An empty phone number is skipped here, but an empty first or last name above is
            // still sent, because those checks only test for null.
            if (phoneNumber != null && phoneNumber.length() > 0)
                signupData.put("telephone_number", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // As in signUp, the request is sent from finally even if building the body failed.
            this.post("users/initialize.json", signupData, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    IGIUserObject user = null;
                    try {
                        JSONObject userResponse = response.getJSONObject("user");
                        user = new IGIUserObject(userResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        igiCallback.responseReceived(user, null, statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
                }
            });
        }
    }

    /** Interfaces with the reset_password.json web service and requests password reset for the
     * specified email address.
     * @param emailAddress The e-mail of the user (inputted by the app)
     * @param igiCallback A single callback that returns the JSONObject response on success or an error on failure.
     * */
    public void requestPasswordResetForEmail(String emailAddress, final IGIWebServicesCallback igiCallback) {

        RequestParams params = new RequestParams();
        // Only the email is sent here, and no api_key, unlike most requests in this class.
        params.put("email", emailAddress);

        this.get("users/reset_password.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });

    }

    /** Interfaces with the profile.json web service and requests the currently logged-in user's profile information.
     * @param accessToken The access token that identifies the currently logged-in user (inputted by the app)
     * @param igiCallback A single callback that returns an IGIUserObject on success or an error on failure.
     * */
    public void getCurrentUserProfile(String accessToken, final IGIWebServicesCallback igiCallback) {

        RequestParams params = new RequestParams();
        // The token travels in the GET query string, next to the api_key.
        params.put("access_token", accessToken);
        params.put("api_key", IGIManager.getInstance().apiKey);

        this.get("users/profile.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                IGIUserObject user = null;
                try {
                    JSONObject userResponse = response.getJSONObject("user");
                    user = new IGIUserObject(userResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(user, null, statusCode);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });

    }

    /** Interfaces with the update.json web service and updates the user profile information of the logged-in user that matches the given access token.
     * @param accessToken The access token that identifies the currently logged-in user (inputted by the app)
     * @param firstName The first name of the user (inputted by the app)
     * @param lastName The last name of the user (inputted by the app)
     * @param dob The date of birth of the user (if available)
     * @param imageUrl The image URL of the logged-in user (if relevant)
     * @param phoneNumber The phone number of the user (if applicable)
     * @param country The country name of the logged-in user's home country (if applicable)
     * @param igiCallback A single callback that returns an IGIUserObject on success or an error on failure.
     * */
    public void updateUserProfile(String accessToken, String firstName, String lastName, Date dob, String imageUrl, String phoneNumber, String country, final IGIWebServicesCallback igiCallback) {

        JSONObject signupData = new JSONObject();

        try {

            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("access_token", accessToken);

            JSONObject userData = new JSONObject();

            // Null and empty names are both left out, so the server keeps its stored value rather
            // than receiving a blank one.
            if (firstName != null && firstName.length() > 0) {
                userData.put("first_name", firstName);
            }
            if (lastName != null && lastName.length() > 0) {
                userData.put("last_name", lastName);
            }
            if (dob != null) {
                long unixSeconds = dob.getTime() / 1000L;
                userData.put("dob", unixSeconds);
            }
            // Only null is skipped here: an empty image URL is still sent as "remote_photo_url".
            if (imageUrl != null) {
                userData.put("remote_photo_url", imageUrl);
            }
            if (phoneNumber != null && phoneNumber.length() > 0) {
                userData.put("telephone_number", phoneNumber);
            }
            if (country != null && country.length() > 0) {
                userData.put("country", country);
            }

            // The fields sit in a nested "user" object. With no optional values given, an empty
            // object is still sent under "user".
            signupData.put("user", userData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.post("users/update.json", signupData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                IGIUserObject user = null;
                try {
                    JSONObject userResponse = response.getJSONObject("user");
                    user = new IGIUserObject(userResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call sits after the try and not in finally. It is still reached after a
                // JSONException, with a null user.
                igiCallback.responseReceived(user, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the update_device_token.json web service and updates the user's device token.
     * @param accessToken The access token that identifies the currently logged-in user (inputted by the app)
     * @param fcmToken The device token used for firebase.
     * @param igiCallback A single callback that returns the JSONObject response on success or an error on failure.
     * */
    public void updateDeviceToken(String accessToken, String fcmToken, final IGIWebServicesCallback igiCallback) {

        JSONObject signupData = new JSONObject();

        // ANDROID_ID is concatenated with the subdomain, so the same device gives a different
        // address for each subdomain: "abc" + "shop" gives "abcshop". Java concatenation turns a
        // null ID into the text "null".
        String physicalAddress = Settings.Secure.getString(IGIManager.getInstance().context.getContentResolver(), Settings.Secure.ANDROID_ID) + IGIManager.getInstance().subDomain;

        try {

            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("access_token", accessToken);
            signupData.put("fcm_token", fcmToken);
            // The device type is the fixed string "android" for every call from this class.
            signupData.put("device_type", "android");
            signupData.put("physical_address", physicalAddress);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("users/update_device_token.json", signupData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the shipping_address.json web service and updates the shipping address of the currently logged-in user.
     * @param accessToken The access token that identifies the currently logged-in user (inputted by the app)
     * @param shippingAddress The address object that will be turned into a JSON File to send to webservices.
     * @param igiCallback A single callback that returns an IGIUserObject on success or an error on failure.
     * */
    public void updateUserShippingAddress(String accessToken, IGIAddress shippingAddress, final IGIWebServicesCallback igiCallback) {

        JSONObject addressData = new JSONObject();

        try {

            addressData.put("api_key", IGIManager.getInstance().apiKey);
            addressData.put("access_token", accessToken);

            // The address name is always the fixed string "Shipping"; callers cannot choose it.
            addressData.put("name", "Shipping");
            // shippingAddress must not be null. Any null field among these is left out of the
            // body, because put with a null value removes the key.
            addressData.put("address_1", shippingAddress.address_line1);
            addressData.put("address_2", shippingAddress.address_line2);
            addressData.put("city", shippingAddress.city);
            addressData.put("state", shippingAddress.state);
            addressData.put("zip", shippingAddress.zip);
            addressData.put("country", shippingAddress.country);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("users/shipping_address.json", addressData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                IGIUserObject user = null;
                try {
                    JSONObject userResponse = response.getJSONObject("user");
                    user = new IGIUserObject(userResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing or malformed "user" object gives a null user with a null error and the
                // success status code.
                igiCallback.responseReceived(user, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the detail_by_postal_code.json web service and returns details such as city and state based on postal code.
     * @param postalCode The postal code inputted by the user.
     * @param igiCallback A single callback that returns the "data" JSONObject of the response, or an error.
     * */
    public void getDetailsByPostalCode(String postalCode, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);
        requestParams.put("postal_code", postalCode);

        this.get("users/detail_by_postal_code.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = null;
                try {
                    // Only the nested "data" object is passed on. If it is missing, the callback
                    // gets null with no error.
                    data = response.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                igiCallback.responseReceived(data, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });

    }

    /** Interfaces with the events.json webservice. Obtains a list of events that are not closed.
     * @param igiCallback A single callback that returns a list of IGIEventObject objects.
     * */
    public void getAllEvents(final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);
        // Closed events are always excluded, because the flag is sent as the string "false".
        requestParams.put("show_closed", "false");

        this.get("events.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGIEventObject> events = new ArrayList<IGIEventObject>();

                try {
                    JSONArray eventsArray = response.getJSONArray("events");

                    // Items are added in server order. A JSONException on one element stops the
                    // loop, and the finally still delivers the items parsed before it.
                    for (int i = 0; i < eventsArray.length(); i++) {
                        // The cast assumes every element is an object. A non-object element throws
                        // ClassCastException, which this catch does not handle.
                        JSONObject event = (JSONObject) eventsArray.get(i);
                        IGIEventObject eventObject = new IGIEventObject(event);
                        events.add(eventObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(events, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the event_items.json webservice. Obtains a list of event items for an event id.
     * @param accessToken The access token for the logged-in user.
     * @param eventId The specific event id for the event. This should be obtained from the events.json webservice.
     * @param page The number page of items to return.
     * @param itemsPerPage The number of items to return per page.
     * @param igiCallback A single callback that returns a list of IGIItemObjects.
     * */
    public void getItemsForEvent(String accessToken, String eventId, int page, int itemsPerPage, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();

        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);
        // page and itemsPerPage go to the server unchanged. No range check is made here.
        requestParams.put("page", page);
        requestParams.put("per_page", itemsPerPage);
        requestParams.put("event_id", eventId);

        this.get("event_items.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGIItemObject> items = new ArrayList<IGIItemObject>();

                try {
                    JSONArray eventItemsArray = response.getJSONArray("event_items");

                    for (int i = 0; i < eventItemsArray.length(); i++) {
                        JSONObject eventItem = (JSONObject) eventItemsArray.get(i);
                        // getString throws JSONException when "item_type" is missing, which ends
                        // the loop early. The list built so far is still delivered.
                        String itemType = eventItem.getString("item_type");

                        // The type is matched against string resources. An item whose type matches
                        // none of the five is left out, so a page can hold fewer than itemsPerPage
                        // entries.
                        if (itemType.equals(context.getString(R.string.ItemTypeBidOnly))) {
                            IGIBidItemObject eventItemObject = new IGIBidItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                            IGIBuyItemObject eventItemObject = new IGIBuyItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeAuction))) {
                            IGIAuctionItemObject eventItemObject = new IGIAuctionItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
                            IGIRaffleItemObject eventItemObject = new IGIRaffleItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeDiscount))) {
                            IGIDiscountItemObject eventItemObject = new IGIDiscountItemObject(eventItem);
                            items.add(eventItemObject);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(items, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the event_items.json webservice. Obtains a list of event items for an event id, filtered by item type.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemTypeId The item type to keep (e.g. Bid Only, Raffle, etc.), or "All" for every type
     * @param eventId The specific event id for the event. This should be obtained from the events.json webservice.
     * @param page The number page of items to return.
     * @param itemsPerPage The number of items to return per page.
     * @param igiCallback A single callback that returns a list of IGIItemObjects.
     * */
    public void getEventItems(String accessToken, final String eventItemTypeId, String eventId, int page, int itemsPerPage, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);
        requestParams.put("page", page);
        requestParams.put("per_page", itemsPerPage);
        requestParams.put("event_id", eventId);

        // The type filter is applied here on the client, after the page is fetched. The server
        // never receives the type, so a filtered page can come back shorter than itemsPerPage, or
        // empty.
        this.get("event_items.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGIItemObject> items = new ArrayList<IGIItemObject>();

                try {
                    JSONArray eventItemsArray = response.getJSONArray("event_items");

                    for (int i = 0; i < eventItemsArray.length(); i++) {
                        JSONObject eventItem = (JSONObject) eventItemsArray.get(i);
                        // eventItemTypeId must not be null, since equals is called on it for every
                        // element. It is compared to "All" and to each type resource in turn.
                        String itemType = eventItem.getString("item_type");

                        // All event item types
                        if (eventItemTypeId.equals("All")) {
                            // For "All", the five known types are kept and any other type is
                            // dropped, the same as in getItemsForEvent.
                            if (itemType.equals(context.getString(R.string.ItemTypeBidOnly))) {
                                IGIBidItemObject eventItemObject = new IGIBidItemObject(eventItem);
                                items.add(eventItemObject);
                            } else if (itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                                IGIBuyItemObject eventItemObject = new IGIBuyItemObject(eventItem);
                                items.add(eventItemObject);
                            } else if (itemType.equals(context.getString(R.string.ItemTypeAuction))) {
                                IGIAuctionItemObject eventItemObject = new IGIAuctionItemObject(eventItem);
                                items.add(eventItemObject);
                            } else if (itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
                                IGIRaffleItemObject eventItemObject = new IGIRaffleItemObject(eventItem);
                                items.add(eventItemObject);
                            } else if (itemType.equals(context.getString(R.string.ItemTypeDiscount))) {
                                IGIDiscountItemObject eventItemObject = new IGIDiscountItemObject(eventItem);
                                items.add(eventItemObject);
                            }
                        }

                        // Bid event items
                        if (eventItemTypeId.equals(context.getString(R.string.ItemTypeBidOnly))) {
                            // Each filter keeps only items whose own type equals the requested
                            // one, so the list holds a single subclass.
                            if (itemType.equals(context.getString(R.string.ItemTypeBidOnly))) {
                                IGIBidItemObject eventItemObject = new IGIBidItemObject(eventItem);
                                items.add(eventItemObject);
                            }
                        }
                        // Buy event items
                        if (eventItemTypeId.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                            if (itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                                IGIBuyItemObject eventItemObject = new IGIBuyItemObject(eventItem);
                                items.add(eventItemObject);
                            }
                        }
                        // Auction event items
                        if (eventItemTypeId.equals(context.getString(R.string.ItemTypeAuction))) {
                            if (itemType.equals(context.getString(R.string.ItemTypeAuction))) {
                                IGIAuctionItemObject eventItemObject = new IGIAuctionItemObject(eventItem);
                                items.add(eventItemObject);
                            }
                        }
                        // Raffle event items
                        if (eventItemTypeId.equals(context.getString(R.string.ItemTypeRaffle))) {
                            if (itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
                                IGIRaffleItemObject eventItemObject = new IGIRaffleItemObject(eventItem);
                                items.add(eventItemObject);
                            }
                        }
                        // Discount event items
                        if (eventItemTypeId.equals(context.getString(R.string.ItemTypeDiscount))) {
                            if (itemType.equals(context.getString(R.string.ItemTypeDiscount))) {
                                IGIDiscountItemObject eventItemObject = new IGIDiscountItemObject(eventItem);
                                items.add(eventItemObject);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(items, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }


    /** Interfaces with the event_items/event_item_id.json webservice. Obtains the extended information for a specific event item.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to load extended information for.
     * @param eventItemTypeId This relates to the type of item you are looking for (e.g. Bid Only, Raffle, etc.)
     * @param igiCallback A single callback that returns an IGIItemObject, or null if it could not be parsed.
     * */
    public void getItemDetail(String accessToken, String eventItemId, String eventItemTypeId, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);
        requestParams.put("event_item_id", eventItemId);
        // The requested type is only sent to the server. The object built below follows the
        // "item_type" in the response, not this argument.
        requestParams.put("item_type_id", eventItemTypeId);

        this.get("event_items/event_item_id.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                IGIItemObject item = null;

                try {
                    JSONObject eventItem = response.getJSONObject("event_item");
                    String itemType = eventItem.getString("item_type");

                    // An unknown "item_type" leaves item null and sends no error, so the caller
                    // sees the same result as for a parse failure.
                    if (itemType.equals(context.getString(R.string.ItemTypeBidOnly))) {
                        item = new IGIBidItemObject(eventItem);
                    } else if (itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                        item = new IGIBuyItemObject(eventItem);
                    } else if (itemType.equals(context.getString(R.string.ItemTypeAuction))) {
                        item = new IGIAuctionItemObject(eventItem);
                    } else if (itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
                        item = new IGIRaffleItemObject(eventItem);
                    } else if (itemType.equals(context.getString(R.string.ItemTypeDiscount))) {
                        item = new IGIDiscountItemObject(eventItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // item is only assigned after a constructor returns, so a failure leaves it
                    // null. This assignment keeps it null in any case.
                    item = null;
                }
                // Called outside any finally, this runs after a JSONException as well, with a null
                // item.
                igiCallback.responseReceived(item, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the user_discounts/user_discount.json webservice. Claims a discount for an event item.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to claim the discount for.
     * @param igiCallback A single callback that returns a JSONObject or an error.
     * */
    public void claimDiscount(String accessToken, String eventItemId, final IGIWebServicesCallback igiCallback) {

        JSONObject signupData = new JSONObject();

        try {

            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("access_token", accessToken);
            signupData.put("event_item_id", eventItemId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This route begins with "/", unlike most routes here, and is concatenated to host()
        // unchanged.
        this.post("/user_discounts/user_discount.json", signupData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the event_items/increase_watch_count.json webservice. Increases the "watch count" for a specific event item.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to increase the count for.
     * @param igiCallback A single callback that returns a JSONObject or an error.
     * */
    public void updateWatchCount(String accessToken, String eventItemId, final IGIWebServicesCallback igiCallback) {

        JSONObject signupData = new JSONObject();

        try {

            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("access_token", accessToken);
            signupData.put("event_item_id", eventItemId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.post("event_items/increase_watch_count.json", signupData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the event_items/add_to_wishlist.json webservice. Adds an event item to the current user's "Like" list, colloquially known as a "Wish List".
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to add.
     * @param igiCallback A single callback that returns a list of the "event_items" JSONObjects of the Wish List or an error.
     * */
    public void addToWishList(String accessToken, String eventItemId, final IGIWebServicesCallback igiCallback) {

        JSONObject signupData = new JSONObject();

        try {

            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("access_token", accessToken);
            signupData.put("event_item_id", eventItemId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.post("event_items/add_to_wishlist.json", signupData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The raw JSON objects are returned without conversion into typed items.
                ArrayList<JSONObject> favItemIds = new ArrayList<JSONObject>();

                try {
                    // A response without "event_items" gives an empty list and a null error with
                    // the success status.
                    JSONArray favIds = response.getJSONArray("event_items");
                    for (int i = 0; i < favIds.length(); i++) {
                        JSONObject json = (JSONObject) favIds.get(i);
                        favItemIds.add(json);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(favItemIds, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the event_items/remove_from_wishlist.json webservice. Removes an event item from the current user's "Like" list, colloquially known as a "Wish List".
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to remove.
     * @param igiCallback A single callback that returns a list of the "event_items" JSONObjects remaining in the Wish List or an error.
     * */
    public void removeFromWishList(String accessToken, String eventItemId, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);
        requestParams.put("event_item_id", eventItemId);

        // Removal goes through DELETE with the token and item id in the query string, not in a
        // JSON body.
        this.delete("event_items/remove_from_wishlist.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<JSONObject> favItemIds = new ArrayList<JSONObject>();

                try {
                    // A response without "event_items" gives an empty list, not an error.
                    JSONArray favIds = response.getJSONArray("event_items");
                    for (int i = 0; i < favIds.length(); i++) {
                        JSONObject json = (JSONObject) favIds.get(i);
                        favItemIds.add(json);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(favItemIds, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the event_items/wishlists.json webservice. Obtains the wish list for the currently logged-in user and returns a list of event items of various types.
     * @param accessToken The access token for the logged-in user.
     * @param igiCallback A single callback that returns a list of event items or an error.
     * */
    public void getWishListItems(String accessToken, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);

        this.get("event_items/wishlists.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGIItemObject> items = new ArrayList<IGIItemObject>();

                try {
                    JSONArray eventItemsArray = response.getJSONArray("event_items");

                    for (int i = 0; i < eventItemsArray.length(); i++) {
                        JSONObject eventItem = (JSONObject) eventItemsArray.get(i);
                        // As in getItemsForEvent, types that match none of the five resources are
                        // left out without notice.
                        String itemType = eventItem.getString("item_type");

                        if (itemType.equals(context.getString(R.string.ItemTypeBidOnly))) {
                            IGIBidItemObject eventItemObject = new IGIBidItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                            IGIBuyItemObject eventItemObject = new IGIBuyItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeAuction))) {
                            IGIAuctionItemObject eventItemObject = new IGIAuctionItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
                            IGIRaffleItemObject eventItemObject = new IGIRaffleItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeDiscount))) {
                            IGIDiscountItemObject eventItemObject = new IGIDiscountItemObject(eventItem);
                            items.add(eventItemObject);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(items, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the auction_users/new.json webservice. Joins an auction for the current user for the given item ID.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to join the auction for.
     * @param pickupFromVenue A Boolean indicating if the item should be picked up from the venue or not
     * @param igiCallback Returns either the JSONObject response or an error.
     * */
    public void joinAuction(String accessToken, String eventItemId, boolean pickupFromVenue, final IGIWebServicesCallback igiCallback) {

        JSONObject signupData = new JSONObject();

        try {

            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("access_token", accessToken);
            signupData.put("event_item_id", eventItemId);
            // The flag is sent as the string "true" or "false", not as a JSON boolean. The other
            // booleans in this class use the same form.
            signupData.put("pickup_from_venue", pickupFromVenue ? "true" : "false");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.post("auction_users/new.json", signupData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the auction_users/destroy.json webservice. Removes the current user from the auction for the given item ID.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to find the auction for.
     * @param igiCallback Returns either the JSONObject response or an error.
     * */
    public void leaveAuction(String accessToken, String eventItemId, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);
        requestParams.put("event_item_id", eventItemId);

        // Leaving sends the token and item id as DELETE query parameters.
        this.delete("auction_users/destroy.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the bids/new.json webservice. Causes the current user to bid on the given item ID.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to find the auction for.
     * @param price The price to bid
     * @param pickupFromVenue A Boolean indicating if the item should be picked up from the venue or not
     * @param igiCallback Returns the JSONObject response or an error.
     * */
    public void bidOnItem(String accessToken, String eventItemId, String price, boolean pickupFromVenue, final IGIWebServicesCallback igiCallback) {

        JSONObject bidData = new JSONObject();

        try {

            bidData.put("api_key", IGIManager.getInstance().apiKey);
            bidData.put("access_token", accessToken);
            bidData.put("event_item_id", eventItemId);
            // The price is sent as the caller's string, with no parsing or range check here.
            bidData.put("price", price);
            bidData.put("pickup_from_venue", pickupFromVenue ? "true" : "false");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.post("bids/new.json", bidData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the bids/reserve_price.json webservice. Causes the current user to "Get it NOW", Where price = reserve price.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to find the auction for.
     * @param pickupFromVenue A Boolean indicating if the item should be picked up from the venue or not
     * @param igiCallback Returns the JSONObject response or an error.
     * */
    public void reservePriceBidOnItem(String accessToken, String eventItemId, boolean pickupFromVenue, final IGIWebServicesCallback igiCallback) {

        JSONObject bidData = new JSONObject();

        try {

            bidData.put("api_key", IGIManager.getInstance().apiKey);
            bidData.put("access_token", accessToken);
            bidData.put("event_item_id", eventItemId);
            // No price is sent. Only the item, the user and the pickup flag go to this route.
            bidData.put("pickup_from_venue", pickupFromVenue ? "true" : "false");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.post("bids/reserve_price.json", bidData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the raffles/new.json webservice. Enters the current user into the specified raffle.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to find the raffle for.
     * @param price The total cost of entry for the raffle.
     * @param quantity The number of entries to the raffle (not sent if a discounted offer is being used)
     * @param discountedOfferId Allows the user to pay a discounted price for the raffle.
     * @param referralCode An optional referral code to send with the entry.
     * @param pickupFromVenue A Boolean indicating if the item should be picked up from the venue or not
     * @param igiCallback Returns the JSONObject response or an error.
     * */
    public void joinRaffle(String accessToken, String eventItemId, String price, String quantity, String discountedOfferId, String referralCode, boolean pickupFromVenue, final IGIWebServicesCallback igiCallback) {

        JSONObject raffleData = new JSONObject();

        try {

            raffleData.put("api_key", IGIManager.getInstance().apiKey);
            raffleData.put("access_token", accessToken);
            raffleData.put("event_item_id", eventItemId);
            raffleData.put("price", price);
            // The offer id and the quantity never go together: quantity is only sent when no
            // discounted offer id is given. The price is sent in both cases.
            if (discountedOfferId != null) {
                raffleData.put("discounted_offer_id", discountedOfferId);
            } else {
                // A null quantity with no offer id sends neither key, because put with null
                // removes it.
                raffleData.put("quantity", quantity);
            }
            // A null referral code leaves the key out; an empty string is still sent.
            if (referralCode != null) {
                raffleData.put("referral_code", referralCode);
            }
            raffleData.put("pickup_from_venue", pickupFromVenue ? "true" : "false");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.post("raffles/new.json", raffleData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the event_items/[item_id]/buy.json webservice. Allows the current user to buy an item.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to buy.
     * @param itemOptionId If the item has various options (e.g. sizes, colors), then they can be chosen here.
     * @param pickupFromVenue A Boolean indicating if the item should be picked up from the venue or not
     * @param igiCallback Returns the JSONObject response or an error.
     * */
    public void buyItem(String accessToken, String eventItemId, String itemOptionId, boolean pickupFromVenue, final IGIWebServicesCallback igiCallback) {

        JSONObject buyData = new JSONObject();

        try {

            buyData.put("api_key", IGIManager.getInstance().apiKey);
            buyData.put("access_token", accessToken);
            buyData.put("event_item_id", eventItemId);
            // A null option id leaves "item_option_id" out of the body.
            if (itemOptionId != null) {
                buyData.put("item_option_id", itemOptionId);
            }
            buyData.put("pickup_from_venue", pickupFromVenue ? "true" : "false");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The item id goes both into the path and into the body. It is inserted into the path as
        // is, with no URL encoding, so it must be path-safe.
        this.post("event_items/" + eventItemId + "/buy.json", buyData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** This is a "multi" method that interfaces with the requests.json web service and obtains a list of items (bids, raffles, etc.) for the current user.
     * Up to 1000 items are requested, newest first.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemTypeId Restricts the type of item to return (e.g. bid, raffle, etc.)
     * @param page Not used by the request.
     * @param itemsPerPage Not used by the request.
     * @param multiCallback A callback that returns an array of IGIRequestItems.
     * */
    public void getMyItems(String accessToken, final String eventItemTypeId, int page, int itemsPerPage, final IGIWebServicesCallback multiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);
        // A null type sends no type filter, so the server returns every request type.
        if (eventItemTypeId != null) {
            requestParams.put("event_item_type_id", eventItemTypeId);
        }
        // The fixed per_page of "1000" is always sent. The page and itemsPerPage arguments never
        // reach the request.
        requestParams.put("per_page", "1000");

        this.get("requests.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGIRequestItem> items = new ArrayList<IGIRequestItem>();

                try {
                    JSONArray eventItemsArray = response.getJSONArray("requests");

                    for (int i = 0; i < eventItemsArray.length(); i++) {
                        JSONObject eventItem = (JSONObject) eventItemsArray.get(i);

                        IGIRequestItem requestItemObject = new IGIRequestItem(eventItem);
                        items.add(requestItemObject);
                    }

                    // Newest first: compare(a, b) returns b.createdAt.compareTo(a.createdAt), so
                    // an item created at 11:00 comes before one created at 10:00. Collections.sort
                    // is stable, so equal times keep server order.
                    java.util.Collections.sort(items, new Comparator<IGIRequestItem>() {
                        public int compare(IGIRequestItem item1, IGIRequestItem item2) {
                            // Every item must have a non-null createdAt. A null date throws here,
                            // and that exception is not a JSONException.
                            Date date1 = item1.createdAt;
                            Date date2 = item2.createdAt;
                            return date2.compareTo(date1);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // After a parse failure, the callback still fires with the items parsed so
                    // far, left unsorted.
                    multiCallback.responseReceived(items, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                multiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }
    /* The following 4 methods are aliases for the multi-use getMyItems() method */

    public void getAllMyItems(String accessToken, int page, int itemsPerPage, final IGIWebServicesCallback multiCallback) {
        // page is passed for both paging arguments, and getMyItems ignores both anyway. Only the
        // null type matters here, which asks for all types.
        this.getMyItems(accessToken, null, page, page, multiCallback);
    }
    public void getMyBidItems(String accessToken, int page, int itemsPerPage, final IGIWebServicesCallback multiCallback) {
        // Only the type id differs between these aliases. The paging arguments have no effect on
        // the request.
        this.getMyItems(accessToken, "2", page, page, multiCallback);
    }
    public void getMyAuctionItems(String accessToken, int page, int itemsPerPage, final IGIWebServicesCallback multiCallback) {
        this.getMyItems(accessToken, "5", page, page, multiCallback);
    }
    public void getMyBuyItems(String accessToken, int page, int itemsPerPage, final IGIWebServicesCallback multiCallback) {
        this.getMyItems(accessToken, "1", page, page, multiCallback);
    }

    /** Interfaces with the users/user_bid_event_items.json web service. Obtains the items the current user has bid on.
     * @param accessToken The access token for the logged-in user.
     * @param igiCallback A callback that returns the bid items with extended details.
     * */
    public void getAllMyBidItems(String accessToken, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);

        this.get("users/user_bid_event_items.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGIItemObject> bidItems = new ArrayList<IGIItemObject>();

                try {
                    // The items are read from the "users" key of this response, not from
                    // "event_items".
                    JSONArray eventItemsArray = response.getJSONArray("users");

                    for (int i = 0; i < eventItemsArray.length(); i++) {
                        JSONObject eventItem = (JSONObject) eventItemsArray.get(i);
                        String itemType = eventItem.getString("item_type");
                        // Only four types are mapped here: discount items and unknown types are
                        // left out of the list.
                        if (itemType.equals(context.getString(R.string.ItemTypeBidOnly))) {
                            IGIBidItemObject bidItemObject = new IGIBidItemObject(eventItem);
                            bidItems.add(bidItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                            IGIBuyItemObject buyItemObject = new IGIBuyItemObject(eventItem);
                            bidItems.add(buyItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeAuction))) {
                            IGIAuctionItemObject auctionItemObject = new IGIAuctionItemObject(eventItem);
                            bidItems.add(auctionItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
                            IGIRaffleItemObject raffleItemObject = new IGIRaffleItemObject(eventItem);
                            bidItems.add(raffleItemObject);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(bidItems, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the sport/favourites.json web service. Obtains a list of sports that the current user follows.
     * @param accessToken The access token for the logged-in user.
     * @param igiCallback A callback that returns an array of IGISportObjects.
     * */
    public void getCurrentUserFavoriteSports(String accessToken, final IGIWebServicesCallback igiCallback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);

        this.get("sport/favourites.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGISportObject> sports = new ArrayList<IGISportObject>();

                try {
                    JSONArray sportsArray = response.getJSONArray("sports");

                    for (int i = 0; i < sportsArray.length(); i++) {
                        JSONObject sport = (JSONObject) sportsArray.get(i);
                        IGISportObject sportObject = new IGISportObject(sport);
                        sports.add(sportObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // A missing "sports" array gives an empty list with a null error, not a
                    // failure.
                    igiCallback.responseReceived(sports, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the team/favourites.json web service. Obtains a list of teams that the current user follows.
     * @param accessToken The access token for the logged-in user.
     * @param igiCallback A callback that returns an array of IGITeamObjects.
     * */
    public void getCurrentUserFavoriteTeams(String accessToken, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);

        this.get("team/favourites.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGITeamObject> teams = new ArrayList<IGITeamObject>();

                try {
                    JSONArray teamsArray = response.getJSONArray("teams");

                    for (int i = 0; i < teamsArray.length(); i++) {
                        JSONObject teamObject = (JSONObject) teamsArray.get(i);
                        IGITeamObject team = new IGITeamObject(teamObject);
                        teams.add(team);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // A missing "teams" array gives an empty list with a null error.
                    igiCallback.responseReceived(teams, null, statusCode);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the /settings.json web service.
     * @param igiCallback A callback that returns a SettingsResponseObject.
     * */
    public void getSettings(final IGIWebServicesCallback igiCallback) {

        // Unlike getCompanySettings, this route starts with "/" and is concatenated to host()
        // unchanged.
        this.get("/settings.json", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The whole response goes to the settings constructor with no catch here. Only
                // SettingsResponseObject decides how missing keys are handled.
                SettingsResponseObject settings = new SettingsResponseObject(response);
                igiCallback.responseReceived(settings, null, statusCode);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the sport.json web service. Obtains a list of all sports
     * @param accessToken The access token for the logged-in user.
     * @param igiCallback A callback that returns an array of IGISportObjects.
     * */
    public void getAllSports(String accessToken, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);

        this.get("sport.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGISportObject> sports = new ArrayList<IGISportObject>();

                try {
                    JSONArray sportsArray = response.getJSONArray("sports");

                    for (int i = 0; i < sportsArray.length(); i++) {
                        JSONObject sport = (JSONObject) sportsArray.get(i);
                        IGISportObject sportObject = new IGISportObject(sport);
                        sports.add(sportObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(sports, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the team.json web service. Obtains a list of all teams.
     * @param accessToken The access token for the logged-in user.
     * @param sportId The specific sport ID to obtain the teams for (if not specified, get all teams)
     * @param igiCallback A callback that returns an array of IGITeamObjects.
     * */
    public void getAllTeamsForSport(String accessToken, String sportId, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        requestParams.put("access_token", accessToken);
        // A null sport id leaves out "sport_id", which is how getAllTeams asks for every team.
        if (sportId != null) {
            requestParams.put("sport_id", sportId);
        }
        this.get("team.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGITeamObject> teams = new ArrayList<IGITeamObject>();

                try {
                    JSONArray teamsArray = response.getJSONArray("teams");

                    for (int i = 0; i < teamsArray.length(); i++) {
                        JSONObject team = (JSONObject) teamsArray.get(i);
                        IGITeamObject teamObject = new IGITeamObject(team);
                        teams.add(teamObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(teams, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }
    /** Alias for getAllTeamsForSport, but returns all teams regardless of sport */
    public void getAllTeams(String accessToken, final IGIWebServicesCallback igiCallback) {
        // Passes null so that no sport filter is sent.
        this.getAllTeamsForSport(accessToken, null, igiCallback);
    }

    /** Interfaces with the sport/favourite.json web service. Marks sports as being "favorite" for the logged-in user.
     * @param accessToken The access token for the logged-in user.
     * @param sportIds The sport IDs as a String
     * @param igiCallback A callback that returns the JSONObject response or an error.
     * */
    public void markSportAsFavorite(String accessToken, String sportIds, final IGIWebServicesCallback igiCallback) {
        JSONObject signupData = new JSONObject();

        try {

            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("access_token", accessToken);
            // The ids go as one string, unchanged. Any separator format is the caller's choice and
            // is not checked here.
            signupData.put("sport_ids", sportIds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("sport/favourite.json", signupData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the sport/un_favourite.json web service. Un-marks sports as being "favorite" for the logged-in user.
     * @param accessToken The access token for the logged-in user.
     * @param sportIds The sport IDs as a String
     * @param igiCallback A callback that returns the JSONObject response or an error.
     * */
    public void unmarkSportAsFavorite(String accessToken, String sportIds, final IGIWebServicesCallback igiCallback) {

        JSONObject signupData = new JSONObject();

        try {

            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("access_token", accessToken);
            // The same single-string form as markSportAsFavorite.
            signupData.put("sport_ids", sportIds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("sport/un_favourite.json", signupData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the team/favourite.json web service. Marks teams as being "favorite" for the logged-in user.
     * @param accessToken The access token for the logged-in user.
     * @param teamIds The team IDs as a String
     * @param igiCallback A callback that returns the JSONObject response or an error.
     * */
    public void markTeamAsFavorite(String accessToken, String teamIds, final IGIWebServicesCallback igiCallback) {

        JSONObject signupData = new JSONObject();

        try {

            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("access_token", accessToken);
            // The team ids go as one string, unchanged.
            signupData.put("team_ids", teamIds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("team/favourite.json", signupData, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the team/un_favourite.json web service. Un-marks teams as being "favorite" for the logged-in user.
     * @param accessToken The access token for the logged-in user.
     * @param teamIds The team IDs as a String
     * @param igiCallback A callback that returns the JSONObject response or an error.
     * */
    public void unmarkTeamAsFavorite(String accessToken, String teamIds, final IGIWebServicesCallback igiCallback) {

        JSONObject signupData = new JSONObject();

        try {

            signupData.put("api_key", IGIManager.getInstance().apiKey);
            signupData.put("access_token", accessToken);
            // The same single-string form as markTeamAsFavorite.
            signupData.put("team_ids", teamIds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("team/un_favourite.json", signupData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the stripes/ephemeral_keys.json webservice. Requests a Stripe ephemeral key for the logged-in user.
     * @param accessToken The access token for the logged-in user.
     * @param apiVersion The Stripe API version
     * @param igiCallback A single callback that returns a JSONObject response or an error.
     * */
    public void createStripeEphemeralKey(String accessToken, String apiVersion, final IGIWebServicesCallback igiCallback) {
        JSONObject ephemeralKeyData = new JSONObject();

        try {

            ephemeralKeyData.put("api_key", IGIManager.getInstance().apiKey);
            ephemeralKeyData.put("access_token", accessToken);
            // The version string is passed through unchanged.
            ephemeralKeyData.put("api_version", apiVersion);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("stripes/ephemeral_keys.json", ephemeralKeyData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the stripes/add_card.json webservice. Sends a Stripe token for the card added by the logged-in user.
     * @param accessToken The access token for the logged-in user.
     * @param stripeTokenId The Stripe Token ID from the Stripe Card object
     * @param igiCallback A single callback that returns an IGIUserObject or an error.
     * */
    public void addStripeCard(String accessToken, String stripeTokenId, final IGIWebServicesCallback igiCallback) {
        JSONObject ephemeralKeyData = new JSONObject();

        try {

            ephemeralKeyData.put("api_key", IGIManager.getInstance().apiKey);
            ephemeralKeyData.put("access_token", accessToken);
            // A null token leaves "stripe_token" out of the body.
            ephemeralKeyData.put("stripe_token", stripeTokenId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("stripes/add_card.json", ephemeralKeyData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                IGIUserObject user = null;

                try {
                    JSONObject userResponse = response.getJSONObject("user");
                    user = new IGIUserObject(userResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // A missing "user" object in the reply gives a null user with a null error.
                    igiCallback.responseReceived(user, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the requests/reclaim_event_item.json webservice. Reclaims an event item for the logged-in user.
     * @param accessToken The access token for the logged-in user.
     * @param eventItemId The specific id of the event item to reclaim
     * @param cardId The Stripe card Id used to pay for re-claiming the item
     * @param igiCallback A single callback that returns the JSONObject response or an error.
     * */
    public void reclaimEventItem(String accessToken, String eventItemId, String cardId, final IGIWebServicesCallback igiCallback) {
        JSONObject ephemeralKeyData = new JSONObject();

        try {

            ephemeralKeyData.put("api_key", IGIManager.getInstance().apiKey);
            ephemeralKeyData.put("access_token", accessToken);
            // The card id is sent under the "stripe_token" key, the same key addStripeCard uses
            // for its token.
            ephemeralKeyData.put("stripe_token", cardId);
            ephemeralKeyData.put("event_item_id", eventItemId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("requests/reclaim_event_item.json", ephemeralKeyData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the users/enable_disable_notifications.json webservice. Allows a user to enable/disable notifications.
     * @param accessToken The access token for the logged-in user.
     * @param isEnabled A boolean indicating if the notifications should be enabled or disabled.
     * @param igiCallback A single callback that returns the JSONObject response or an error.
     * */
    public void enableNotificationsAccessToken(String accessToken, boolean isEnabled, final IGIWebServicesCallback igiCallback) {
        JSONObject ephemeralKeyData = new JSONObject();

        try {

            ephemeralKeyData.put("api_key", IGIManager.getInstance().apiKey);
            ephemeralKeyData.put("access_token", accessToken);
            // The flag is sent as the string "true" or "false", as with the pickup flags.
            ephemeralKeyData.put("notification_enabled", isEnabled ? "true" : "false");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("users/enable_disable_notifications.json", ephemeralKeyData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - Marketplace Methods */

    /** Interfaces with the market_place/items.json webservice. Obtains a list of items in the market place.
     * @param igiCallback A single callback that returns an array of IGIItemObjects, or an error.
     * */
    public void getMarketplaceItemsWithCallback(final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        // Only the api_key is sent, with no access token, so the list does not depend on the user.
        requestParams.put("api_key", IGIManager.getInstance().apiKey);

        this.get("market_place/items.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGIItemObject> items = new ArrayList<IGIItemObject>();

                try {
                    JSONArray eventItemsArray = response.getJSONArray("event_items");

                    for (int i = 0; i < eventItemsArray.length(); i++) {
                        JSONObject eventItem = (JSONObject) eventItemsArray.get(i);
                        String itemType = eventItem.getString("item_type");

                        // Four types are mapped here: discount items and unknown types are
                        // dropped.
                        if (itemType.equals(context.getString(R.string.ItemTypeBidOnly))) {
                            IGIBidItemObject eventItemObject = new IGIBidItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                            IGIBuyItemObject eventItemObject = new IGIBuyItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeAuction))) {
                            IGIAuctionItemObject eventItemObject = new IGIAuctionItemObject(eventItem);
                            items.add(eventItemObject);
                        } else if (itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
                            IGIRaffleItemObject eventItemObject = new IGIRaffleItemObject(eventItem);
                            items.add(eventItemObject);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(items, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the market_place/transaction_history.json web service. Obtains the 10 most recent transactions for the market place.
     * @param igiCallback A single callback that returns an array of transactions
     * */
    public void getRecentTransactionsWithCallback(final IGIWebServicesCallback igiCallback) {
        // All three filters are null and the limit is 10, so this asks for per_page=10 with no
        // item, digital item or SKU filter.
        this.getTransactionHistoryWithAccessToken(null, null, null, 10, igiCallback);
    }

    /**
     * Interfaces with the market_place/transaction_history.json web service. Obtains a list of transactions for the market place based on the provided criteria, newest first.
     *
     * @param itemId        Identifies the item id to obtain transactions for (sent as "item_id")
     * @param digitalItemId Identifies the digital item id to obtain transactions for
     * @param skuId         Identifies the sku id to obtain transactions for
     * @param limit         The number of transactions to return. If not positive, no limit is sent
     * @param igiCallback   A single callback that returns an array of IGITransactions
     */
    public void getTransactionHistoryWithAccessToken(String itemId, String digitalItemId, String skuId, long limit, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        // No access token is sent by this method: only the api_key and the optional filters.
        requestParams.put("api_key", IGIManager.getInstance().apiKey);
        if (itemId != null) {
            // Each filter is sent only when non-null. With all three null, the history is not
            // narrowed by item.
            requestParams.put("item_id", itemId);
        }
        if (digitalItemId != null) {
            requestParams.put("digital_item_id", digitalItemId);
        }
        if (skuId != null) {
            requestParams.put("sku_id", skuId);
        }
        // A limit of 0 or less sends no per_page, so the server's own default page size applies. A
        // limit of 10 sends per_page=10.
        if (limit > 0) {
            requestParams.put("per_page", limit);
        }

        this.get("market_place/transaction_history.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGITransaction> transactions = new ArrayList<IGITransaction>();

                try {
                    JSONArray transactionsArray = response.getJSONArray("transactions");

                    for (int i = 0; i < transactionsArray.length(); i++) {
                        // getJSONObject throws JSONException for a non-object element, which ends
                        // the loop. The callback still gets the transactions parsed before it,
                        // unsorted.
                        JSONObject transactionObject = transactionsArray.getJSONObject(i);

                        IGITransaction transaction = new IGITransaction(transactionObject);
                        transactions.add(transaction);
                    }
                    // Newest first by transactionDate, using the same descending comparison as
                    // getMyItems. Every transaction must have a non-null date.
                    java.util.Collections.sort(transactions, new Comparator<IGITransaction>() {
                        public int compare(IGITransaction item1, IGITransaction item2) {
                            Date date1 = item1.transactionDate;
                            Date date2 = item2.transactionDate;
                            return date2.compareTo(date1);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(transactions, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the market_place/resale.json web service. Allows the user offer an item for sale.
     * @param accessToken The access token for the seller
     * @param eventItemId The event item id of the item for sale.
     * @param itemType The item type of the item for sale.
     * @param skuId The SKU ID that identifies the item for sale.
     * @param price The price of the item for sale.
     * @param startDate The date at which the item should be available for resale (optional)
     * @param closeDate The date at which the sale of the item should close
     * @param igiCallback A single callback that returns a JSONObject response or an error.
     * */
    public void offerItemForTradeWithAccessToken(String accessToken, String eventItemId, String itemType, String skuId,
                                                 String price, Date startDate, Date closeDate, final IGIWebServicesCallback igiCallback) {
        JSONObject data = new JSONObject();

        try {
            data.put("api_key", IGIManager.getInstance().apiKey);
            data.put("access_token", accessToken);
            data.put("event_item_id", eventItemId);
            data.put("item_type", itemType);
            // A null SKU or item type leaves its key out, because put with null removes it.
            data.put("sku_id", skuId);
            data.put("price", price);
            // start_at is optional and is left out when null. Both dates are sent as whole epoch
            // seconds.
            if (startDate != null) {
                data.put("start_at", startDate.getTime() / 1000L);
            }
            // closeDate must not be null, because getTime() is called without a check. A close
            // time of 1,700,000,000,999 ms is sent as 1,700,000,000.
            data.put("closes_at", closeDate.getTime() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.post("market_place/resale.json", data, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                igiCallback.responseReceived(response, null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the market_place/my_items.json web service. Obtains a list of the items that the currently logged-in user owns in the market place
     * @param accessToken The access token for the user that we will obtain the items for
     * @param igiCallback A single callback that returns an array of IGIRequestItems
     * */
    public void getMyDigitalItemsWithAccessToken(String accessToken, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        // Only the access token is sent here, with no api_key.
        requestParams.put("access_token", accessToken);

        this.get("market_place/my_items.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<IGIRequestItem> items = new ArrayList<IGIRequestItem>();

                try {
                    // The items come from the "market_place" key of this response.
                    JSONArray eventItemsArray = response.getJSONArray("market_place");
                    for (int i = 0; i < eventItemsArray.length(); i++) {
                        JSONObject eventItem = (JSONObject) eventItemsArray.get(i);

                        IGIRequestItem requestItemObject = new IGIRequestItem(eventItem);
                        items.add(requestItemObject);
                    }
                    // Newest first by createdAt. Each item needs a non-null createdAt for the
                    // comparison.
                    java.util.Collections.sort(items, new Comparator<IGIRequestItem>() {
                        public int compare(IGIRequestItem item1, IGIRequestItem item2) {
                            Date date1 = item1.createdAt;
                            Date date2 = item2.createdAt;
                            return date2.compareTo(date1);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    igiCallback.responseReceived(items, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }

    /** Interfaces with the market_place/is_owner.json web service. Checks if the currently logged-in user owns the item specified by the given SKU.
     * @param skuId The SKU ID for the item that we wish to check ownership for
     * @param accessToken The access token for the user that we will check ownership for
     * @param igiCallback A single callback that returns a TRUE or FALSE boolean, or an error
     * */
    public void isOwnerOfDigitalAssetWithAccessToken(String accessToken, String skuId, final IGIWebServicesCallback igiCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("api_key", IGIManager.getInstance().apiKey);
        requestParams.put("access_token", accessToken);
        requestParams.put("sku_id", skuId);

        this.get("market_place/is_owner.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The default is false, so a missing or non-boolean "is_owner" comes back as false
                // with no error. The caller cannot tell that apart from a real false.
                boolean isOwner = false;
                try {
                    // Android's getBoolean also accepts the strings "true" and "false" in place of
                    // a JSON boolean.
                    isOwner = response.getBoolean("is_owner");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The boolean is boxed to a Boolean for the callback. On failure the callback
                    // gets null instead.
                    igiCallback.responseReceived(isOwner, null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                igiCallback.responseReceived(null, getProperError(errorResponse), statusCode);
            }
        });
    }
}
