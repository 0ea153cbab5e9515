package com.belravel.nba.mobile.social.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.checkin.LocationsActivity;
import com.belravel.nba.mobile.checkin.data.Location;
import com.belravel.nba.mobile.checkin.data.NearbyLocationsData;
import com.belravel.nba.mobile.settings.social.SocialSettingsActivity;
import com.belravel.nba.mobile.social.facebook.FacebookManager;
import com.fenbenor.cavaliers.R;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that will manage the available Checkin services
 */

public class CheckinServicesManager {
	
	/**
	 * Single shared instance, created lazily by getInstance. The Context passed in is not kept.
	 */
	private static CheckinServicesManager instance;
	private Facebook facebook;
	private FoursquareSettings foursquare;
	private GowallaSettings gowalla;
	private CheckinServiceSelection selection;
	private String checkin_image_url;
	
	/**
	 * At most one service is selected at a time. The authorize methods deauthorize the others.
	 */
	public enum CheckinServiceSelection
	{
		FB_PLACES,
		FOURSQUARE,
		GOWALLA;
		
		/**
		 * Maps by ordinal, so reordering the constants changes which integer selects which
		 * service. Out-of-range values throw.
		 */
		public static CheckinServiceSelection valueOf( int i )
		{
			if( i == FB_PLACES.ordinal() ){
				return FB_PLACES;
			} 
			else if( i == FOURSQUARE.ordinal() ){
				return FOURSQUARE;
			} 
			else if( i == GOWALLA.ordinal() ){
				return GOWALLA;
			} 
			else{
				throw new IllegalArgumentException( "Integer value [" + i + "] has no Selection value" );
			}
		}
		
		/**
		 * Display name for an ordinal, such as 1 -> "Foursquare". Uses the same ordinal rule as
		 * valueOf.
		 */
		public static String toString( int i )
		{
			String s;
			if( i == FB_PLACES.ordinal() ){
				s = "Facebook Places";
			} 
			else if( i == FOURSQUARE.ordinal() ){
				s = "Foursquare";
			} 
			else if( i == GOWALLA.ordinal() ){
				s = "Gowalla";
			} 
			else{
				throw new IllegalArgumentException( "Integer value [" + i + "] has no Selection value" );
			}
			return s;
		}
	};
	
	public interface ServiceAuthorizationListener
	{
		void onServiceAuthorized(boolean success, CheckinServiceSelection service_id, boolean show_popup);
		void onServiceDeauthorized(CheckinServiceSelection service_id);
	}
	
	public interface CheckinSentListener
	{	
		/**
		 * Called when attempting to send a checkin.
		 * @param e - null if the checkin was successfully sent, or an exception if there was a problem.
		 */
		void onCheckinSent( Exception e );
	}
	
	public interface LocationsLoadedListener
	{
		/**
		 * This method is called when the service has loaded the nearby locations.
		 * @param locations_data - the nearby locations (can be empty) if the service was successful, null otherwise.
		 */
		void onLocationsLoaded( NearbyLocationsData locations_data );
	}

	
	private CheckinServicesManager( Context c )
	{
		facebook = new Facebook( c.getString(R.string.facebook_app_id) );
		foursquare = new FoursquareSettings( c );
		gowalla = new GowallaSettings( c );
	}
	
	/**
	 * The Context only matters on the first call.
	 */
	public static CheckinServicesManager getInstance( Context c )
	{
		if( instance == null ){
			instance = new CheckinServicesManager( c );
		}
		
		return instance;
	}
	
	public CheckinServiceSelection selectedService()
	{
		return selection;
	}
	
	/**
	 * If a check-in service is authorized, launches the LocationsActivity for the given data.
	 * @param a - The Activity that invoked the check-in action
	 * @param data_to_check_in - The data passed on to the LocationsActivity
	 */
	public void requestCheckinSync( Activity a, Serializable data_to_check_in )
	{
		if( checkAuthorization(a) )
		{
			Intent i = new Intent( a, LocationsActivity.class );
			i.putExtra("Locations activity data check in", data_to_check_in);
			a.startActivity(i);
		}
	}
	
	/**
	 * Send a checkin synchronously to the currently selected service.
	 * @param loc - The location to check in to
	 * @param note - The note for the check-in
	 * @param listener - notified with null on success, or with the exception on failure
	 */
	public void checkInSync( Location loc, String note, CheckinSentListener listener )
	{
		// Switching on a null selection throws NullPointerException, so a service must be selected
		// first. Foursquare and Gowalla get a URL-encoded note, while Places gets it raw. Only
		// IOException is reported to the listener, and the default branch returns without
		// notifying it.
		try {
			switch( selection ){
				case FB_PLACES:
					checkInPlacesSync( loc, note );
					break;
				case FOURSQUARE:
					foursquare.checkInSync( loc, encodedParameter(note) );
					break;
				case GOWALLA:
					gowalla.checkInSync( loc, encodedParameter(note) );
					break;
				default:
					return;
			}
			listener.onCheckinSent(null);
		} catch (IOException e) {
			listener.onCheckinSent(e);
		}
	}
	
	/**
	 * Facebook Places check-in; currently sends nothing.
	 */
	private void checkInPlacesSync( Location loc, String note ) throws IOException
	{
	}
	
	/**
	 * Returns true if a check-in service is selected; otherwise offers to open the social settings and returns false.
	 */
	public boolean checkAuthorization( final Activity activity )
	{
		if( selection != null )
		{
			return true;
		}
		else
		{
			Popup.actionPopup( activity, "Not authorized", "You have not yet authorized a Check-in service account.  Would you like to do so now?", new Runnable() {
				public void run() {
					Intent intent = new Intent( activity, SocialSettingsActivity.class );
					activity.startActivity(intent);
				}
			}, "Authorize", new Runnable() {
				public void run() {
					//Do nothing...
				}
			}, "Cancel" );
			return false;
		}
	}
	
	/**
	 * Sync methods for the service login.
	 * @param a - the Activity from which the login was invoked
	 */
	public void loginFoursquareSync( Activity a )
	{
		foursquare.loginSync(a);
	}
	public void loginGowallaSync( Activity a )
	{
		gowalla.loginSync(a);
	}
	
	/**
	 * Sync methods that authorize a particular service and deauthorize the others.
	 * The listener is notified of the result.
	 */
	public void authorizeFoursquareSync( Context c, String access_code, ServiceAuthorizationListener listener )
	{
		boolean account_linked = foursquare.authorizeSync(access_code);
		if( account_linked ){
			selection = CheckinServiceSelection.FOURSQUARE;
			gowalla.deauthorize();
			listener.onServiceAuthorized(true, selection, true);
		}
		else{
			listener.onServiceAuthorized(false, CheckinServiceSelection.FOURSQUARE, true);
		}
	}
	public void authorizeGowallaSync( Context c, String access_code, ServiceAuthorizationListener listener )
	{
		boolean account_linked = gowalla.authorizeSync(access_code);
		if( account_linked )
		{
			selection = CheckinServiceSelection.GOWALLA;
			foursquare.deauthorize();
			listener.onServiceAuthorized(true, selection, true);
		} else {
			listener.onServiceAuthorized(false, CheckinServiceSelection.GOWALLA, true);
		}
	}
	/**
	 * Always reports success, because no account is linked here. show_popup is forwarded
	 * unchanged.
	 */
	public void authorizeFacebookPlacesSync( Context c, ServiceAuthorizationListener listener, boolean show_popup )
	{
		selection = CheckinServiceSelection.FB_PLACES;
		foursquare.deauthorize();
		gowalla.deauthorize();
		listener.onServiceAuthorized(true, selection, show_popup);
	}
	
	/**
	 * Sync methods that deauthorize a particular service, clearing the selection if it was that service.
	 * The listener is notified with the remaining selection.
	 */
	public void deauthorizeFoursquare( ServiceAuthorizationListener listener )
	{
		foursquare.deauthorize();
		if( selection == CheckinServiceSelection.FOURSQUARE ){
			selection = null;
		}
		listener.onServiceDeauthorized(selection);
	}
	public void deauthorizeGowalla( ServiceAuthorizationListener listener )
	{
		gowalla.deauthorize();
		if( selection == CheckinServiceSelection.GOWALLA ){
			selection = null;
		}
		listener.onServiceDeauthorized(selection);
	}
	/**
	 * Only clears the selection; no Facebook session is touched.
	 */
	public void deauthorizeFacebookPlaces( Context c, ServiceAuthorizationListener listener )
	{
		if( selection == CheckinServiceSelection.FB_PLACES ){
			selection = null;
		}
		listener.onServiceDeauthorized(selection);
	}
	
	/**
	 * Call this method to get the latest locations from the service.
	 * This method will synchronously load the locations from the service.  Therefore, call this method
	 * from a background thread if called from the UI thread.
	 */
	public void requestLocationsSync( android.location.Location user_loc, LocationsLoadedListener listener )
	{
		NearbyLocationsData nearby_data = null;
		JSONArray locations;
		switch( selection ){
		case FB_PLACES:
			try {
				locations = requestPlacesSync(user_loc);
				nearby_data = new NearbyLocationsData( locations, selection, user_loc );
			} catch (IOException e) {
				listener.onLocationsLoaded( null );
				return;
			} catch (JSONException e) {
				DLog.v( "Error parsing places JSON object: [" + e.getMessage() + "]" );
				listener.onLocationsLoaded( null );
				return;
			}
			break;
		case FOURSQUARE:
			try {
				locations = foursquare.requestVenuesSync(user_loc);
				nearby_data = new NearbyLocationsData( locations, selection, user_loc );
			} catch (IOException e) {
				listener.onLocationsLoaded( null );
				return;
			} catch (JSONException e) {
				DLog.v( "Error parsing venues JSON object: [" + e.getMessage() + "]" );
				listener.onLocationsLoaded( null );
				return;
			}
			break;
		case GOWALLA:
			try {
				locations = gowalla.requestSpotsSync(user_loc);
				nearby_data = new NearbyLocationsData( locations, selection, user_loc );
			} catch (IOException e) {
				listener.onLocationsLoaded( null );
				return;
			} catch (JSONException e) {
				DLog.v( "Error parsing spots JSON object: [" + e.getMessage() + "]" );
				listener.onLocationsLoaded( null );
				return;
			}
			break;
		default:
			locations = new JSONArray();
			nearby_data = new NearbyLocationsData( locations, selection, user_loc );
			break;
		}
		listener.onLocationsLoaded( nearby_data );
	}
	
	private JSONArray requestPlacesSync( android.location.Location user_loc ) throws IOException, JSONException
	{
		// A location at 41.4965, -81.6882 gives center "41.4965,-81.6882".
		String lat_long = String.valueOf(user_loc.getLatitude()) + "," + String.valueOf(user_loc.getLongitude());

		Bundle params = new Bundle();
		params.putString("type", "place");
		params.putString("center",lat_long);
		params.putString("distance","1000");

		String jsonString = facebook.request("search",params);
		DLog.v( "JSON object for places: " + jsonString);
		
		// Extract list of results
		JSONObject resultsObj = new JSONObject(jsonString);
		// Throws JSONException if the response has no "data" array.
		JSONArray places = resultsObj.getJSONArray("data");
		
		return places;
	}
	
	/**
	 * @return the "service" URL parameter for the currently selected service
	 */
	public Map<String,String> getServiceUrlParameter() {
		// A new single-entry map is built on every call, such as {"service"="gw"} for Gowalla.
		Map<String,String> map = new HashMap<String, String>();
		
		switch( selection )
		{
			case FB_PLACES:
				map.put("service", "fb");
				break;
			case FOURSQUARE:
				map.put("service", "fs");
				break;
			case GOWALLA:
				map.put("service", "gw");
				break;				
			default:
				// default to foursquare
				map.put("service", "fs");
				break;
		}
		return map;
	}
	
	public String getServiceName()
	{
		// Needs a non-null selection, and is empty only if no case matches.
		String service_name;
		switch( selection )
		{
		case FB_PLACES:
			service_name = FacebookManager.getUserName();
			break;
		case FOURSQUARE:
			service_name = foursquare.getUserName();
			break;
		case GOWALLA:
			service_name = gowalla.getUserName();
			break;
		default:
			service_name = "";
			break;
		}
		return service_name;
	}
	
	/* utility */
	private String encodedParameter(String param){
		// URLEncoder uses form encoding, so "at the game!" becomes "at+the+game%21". UTF-8 is
		// always supported by Java, so the empty-string fallback is not expected. A null note
		// throws NullPointerException.
		String encoded_param;
		try {
			encoded_param = URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			DLog.e("Threw UnsupportedEncodingException: ", e);
			encoded_param = "";
		}
		return encoded_param;
	}
	
}
