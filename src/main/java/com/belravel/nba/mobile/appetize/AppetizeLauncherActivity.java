/*
 * Decides whether to hand the user straight to the Appetize VenueActivity or only after a location
 * check shows they are inside the venue. onCreate reads an optional resource flag; without it, or
 * when it is false, the overlay is hidden and the SDK launches at once. Otherwise
 * initiateVenueCheck either trusts the cached venue status or runs a fresh check, whose listener
 * returns to the UI thread and calls handleOverlay. handleOverlay launches the SDK for an in-venue
 * user and shows the "unavailable" overlay for anyone else. launchAppetize copies resource values
 * into the static Preferences fields, starts the SDK and finishes this activity.
 */
package com.belravel.nba.mobile.appetize;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valberen.android.Preferences;
import com.valberen.android.VenueActivity;
import com.fenbenor.cavaliers.R;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.LocationCache;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

public class AppetizeLauncherActivity extends GeoFencedVenueActivity {

	
    @Override
    public void onCreate (Bundle savedInstanceState) {
    	super.onCreate (savedInstanceState);
    	boolean venue_only = false;//this hardcoded value will change if a venue only flag is found in the resources
    	// A zero id means no resource of that name exists, so venue_only keeps its default of
    	// false.
    	int venue_mode_id = ResourceCache.retrieveBooleanResourceId(this, "appetize_in_venue_only");
    	if(venue_mode_id != 0)
    	{
    		venue_only = getResources().getBoolean( venue_mode_id );
    	}
    	if( !venue_only )
    	{
    		overlayView.setVisibility( View.GONE );//bypass the OOV check, which forces an overlay
    		// launchAppetize finishes this activity, so no venue check is started on this path.
    		launchAppetize();
    	}
    	else{
    		initiateVenueCheck(false);
    	}

    }


	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		titlebar.setCenterTitleAndWidth("EAT / SHOP", Titlebar.LABEL_WIDTH_ONE_BUTTON);
	}



	private void initiateVenueCheck( boolean force_update ) {
		// userIsInVenue being false covers both "outside" and "not yet known".
		boolean out_or_unknown = (!userIsInVenue());


		// A fresh check runs when the venue lacks 4G, the cached location is older than
		// CACHE_EXPIRATION_MILLIS, or the user is not known to be inside; only a known in-venue
		// user with a fresh cache skips straight to handleOverlay.
		if ( !BaseConfig.VENUE_HAS_4G || 
				LocationCache.isExpired( this, CACHE_EXPIRATION_MILLIS ) || 
				out_or_unknown )
		{
			// The popup is shown unless the user already cancelled the location dialog; the cache
			// is bypassed exactly when the user is not known to be inside.
			performVenueCheck(!userCanceledLbsDialog(), true, out_or_unknown, force_update);
		}
		else
		{
			handleOverlay();
		}
	}

	private void performVenueCheck(boolean showPopup, boolean showSpinner, boolean bypassCache, boolean force_update) {

		LocationUpdateListener listener = new LocationUpdateListener() {

			@Override
			public void onLocationUpdated(boolean locationRequestMade, boolean locationFound) {
				// runOnUiThread keeps the overlay and view changes on the UI thread whichever
				// thread the listener is called from.
				AppetizeLauncherActivity.this.runOnUiThread( new Runnable( ){
					@Override
					public void run( ){
						handleOverlay();
						refresh( false, false );
					}
				});

			}
			
		};
		
		// force_update is true only when the refresh button is clicked.
		if (force_update) {
			DLog.v("Called FORCED venue check");
			super.venueCheckForceUpdate(showPopup, showSpinner, listener, bypassCache);
		} else {
			DLog.v("Called venue check");
			super.venueCheck(showPopup, showSpinner, listener, bypassCache);
		}
	}
    
    private void handleOverlay( )
    {
    	DLog.v( "***HANDLING overlay for venue status: " + venueStatus() );
    	if ( userIsInVenue() )
    	{
    		overlayView.setVisibility( View.GONE );
    		launchAppetize();
    	}
    	else
    	{
    		overlayView.setVisibility( View.VISIBLE );
    		overlayView.setOnClickListener( this );
    		
    		// The text resource is optional; a zero id falls back to the built-in message.
    		int overlay_text_id = ResourceCache.retrieveStringResourceId (this, "appetize_unavailable_text");
    		if(overlay_text_id == 0){//can't find a custom text, revert to the sort-of-generic default
    			overlayLabel.setText("Eat/Shop is currently unavailable.");
    		}
    		else{
    			overlayLabel.setText(getText(overlay_text_id));
    		}
    		overlayView.setOnClickListener( this );

    	
	    	// The background drawable is optional and only applied when a resource id is found.
	    	int bg_res_id = ResourceCache.retrieveDrawableResourceId( this, "unavailable_overlay_background" );
	    	if(bg_res_id > 0)
	    	{
		    	// The layout may not contain this view, hence the null check.
		    	ImageView overlayBG = (ImageView) overlayView.findViewById( R.id.yinz_menu_activity_overlay_background );
		    	if ( overlayBG != null )
		    		overlayBG.setImageResource( bg_res_id );	
	    	}
    	}
    }

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_CAMERAS;
	}

	@Override
	protected String getLoadingId() {
		return ("");
	}

	@Override
	protected boolean usesRefreshButton() {
		return true;
	}

	@Override
	protected boolean useHttpCachePolicy() {
		return false;
	}

	@Override
	protected void loadWithNode(Node node) {
	}

	@Override
	protected boolean reportLocationParameters() {
		return true;
	}

	@Override
	protected void populateViews() {
			overlayView.setOnClickListener( this );
	}

	private void launchAppetize() {

		
		// Get the ID for this venue
		int venueId = this.getResources().getInteger( ResourceCache.retrieveIntegerResourceId (this, "appetize_venue_id") );
		// Unlike the optional resources below, the venue id, API key and source are read without a
		// zero check, so a missing one makes the Resources lookup throw.
		String apiKey = this.getResources().getString( ResourceCache.retrieveStringResourceId (this, "appetize_api_key") );
		int appetize_merch_list_res_id = ResourceCache.retrieveBooleanResourceId (this, "appetize_use_categorized_merch_list");
		// The categorized list is used only when the resource exists and is true; otherwise the
		// compact list is used.
		if (appetize_merch_list_res_id != 0 &&
				this.getResources().getBoolean( appetize_merch_list_res_id ))
		{
			Preferences.merchListPresentation = Preferences.MerchListPresentation.MerchListPresentationCategorized;
		} else {
			Preferences.merchListPresentation = Preferences.MerchListPresentation.MerchListPresentationCompact;
		}
		
		//this entry in the strings.xml files is optional. If it's not found, proceed with default (in Appetize SDK)
		int customTos_res_ids = ResourceCache.retrieveStringResourceId (this, "appetize_custom_tos");
		if(customTos_res_ids != 0) {
			Preferences.sponsorTermsOfServiceTextForBundlesOffer = this.getResources().getString(customTos_res_ids);
		}
		
		
		// Save the Appetize API key and Venue ID for later use
		Preferences.API_KEY = apiKey;
		// These are static fields, so they must be set before startActivity and remain set for the
		// rest of the process.
		Preferences.venueId = venueId;
		Preferences.sourceServerParam = this.getResources().getString( ResourceCache.retrieveStringResourceId (this, "appetize_source") );
		Preferences.isUsingStageAPI = false;
		Preferences.isAppetizeLogEnabled = false;
		Preferences.shouldUseAppetizeLoginOnCheckout = true;  // Present the Appetize login UI on checkout
		Preferences.enableChaseBanners = true; 
		Preferences.showPoweredByAppetizeBadge = false;

		Intent i = new Intent(this, VenueActivity.class);
		// The venue id is also passed as the extra named "whatever".
		i.putExtra("whatever", venueId);

		DLog.v("LAUNCH APPETIZE w/ VENUE ID: " + venueId);
		startActivity(i);
		// Finishing removes this launcher from the back stack, so leaving the SDK does not return
		// here.
		this.finish();

	}     

	@Override
	public void onClick(View v) {

		// A refresh click forces a new venue check; every other click goes to the superclass.
		if(v.equals(refreshButton)) {
			initiateVenueCheck(true);
			refresh(true, false);
		} else {
			super.onClick(v);
		}
	}
}
