/*
 * Lists the places near the user that the chosen check-in service offers, then checks in at the
 * one tapped. The game comes in the intent as AvailableCheckinData. The location search and the
 * check-in both run blocking on worker threads and report back through the two listener methods,
 * which switch to the UI thread. The loaded list is kept in locations, so a tap's position maps to
 * a place; the tapped place is kept in chosen for onCheckinSent. On success, CheckInActivity is
 * brought forward with the game id and place name, and this screen finishes.
 */
package com.belravel.nba.mobile.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.location.BetterGeoLocationManager;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.checkin.data.Location;
import com.belravel.nba.mobile.checkin.data.NearbyLocationsData;
import com.belravel.nba.mobile.home.data.AvailableCheckinData;
import com.belravel.nba.mobile.social.checkin.CheckinServicesManager;
import com.belravel.nba.mobile.util.config.Config;
import com.fenbenor.cavaliers.R;

/**
 * The places near the user (the device's location) that the selected check-in service offers for a
 * game. A tap checks in there through the service and returns the game and the place to CheckInActivity.
 */
public class LocationsActivity extends YinzMenuActivity
	implements AdapterView.OnItemClickListener,
			CheckinServicesManager.LocationsLoadedListener,
			CheckinServicesManager.CheckinSentListener
{
	/**
	 * Intent extra holding the AvailableCheckinData of the game to check in to; its id and event
	 * are used below.
	 */
	public static final String EXTRA_DATA_CHECK_IN = "Locations activity data check in";

	private AvailableCheckinData data;
	private CheckinServicesManager checkins;
	private ListView list;
	private NearbyLocationsData locations;
	private Location chosen;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the fields are ready for anything the base class calls
		// during creation.
		data = (AvailableCheckinData) getIntent().getSerializableExtra(EXTRA_DATA_CHECK_IN);
		checkins = CheckinServicesManager.getInstance(this);
		super.onCreate(savedInstanceState);

		// The search starts from the device's location: a recent one, or a new fix (which becomes
		// the best known location); without one, from the best known location.
		showSpinner();
		// The callback receives null when no location is found within the cache age and timeout
		// limits.
		BetterGeoLocationManager.requestLocation(this, GeoFencedVenueActivity.CACHE_EXPIRATION_MILLIS, GeoFencedVenueActivity.LOCATION_TIMEOUT_MILLIS, found -> {
			// Fallback built from the configured coordinates, used only when no fix was found.
			final android.location.Location best = new android.location.Location("best known");
			best.setLatitude(Config.BEST_LAT);
			best.setLongitude(Config.BEST_LONG);
			final android.location.Location user = found != null ? found : best;
			// requestLocationsSync blocks, so it runs off the UI thread; onLocationsLoaded is then
			// called from this worker thread.
			new Thread()
			{
				@Override
				public void run()
				{
					checkins.requestLocationsSync(user, LocationsActivity.this);
				}
			}.start();
		});
	}

	@Override
	protected void populateViews()
	{
		setContentView(R.layout.locations_activity);
		list = (ListView) findViewById(R.id.locations_list);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();
		titlebar.setCenterTitleAndWidth(getString(R.string.locations_title), Titlebar.LABEL_WIDTH_ONE_BUTTON);
	}

	/**
	 * Called from the worker thread, hence the hop to the UI thread; a null result means loading
	 * failed.
	 */
	public void onLocationsLoaded(final NearbyLocationsData loaded)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				hideSpinner();
				if (loaded == null)
				{
					// popupAndPop is used here because a failed load leaves nothing to choose.
					Popup.popupAndPop(LocationsActivity.this, "Check-in Error", "The places near you could not be loaded.  Please try again later.");
					return;
				}
				// Kept so onItemClick can map a row position back to its Location; the adapter
				// shows the same list in the same order.
				locations = loaded;
				// An empty result shows the empty view over the blank list.
				findViewById(R.id.locations_empty).setVisibility(loaded.isEmpty() ? View.VISIBLE : View.GONE);
				// Each two-line row shows the place's name and address.
				list.setAdapter(new ArrayAdapter<Location>(LocationsActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, loaded)
				{
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						View row = super.getView(position, convertView, parent);
						((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).name);
						((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).address);
						return row;
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Kept in a field because onCheckinSent needs the place name after the worker thread
		// returns.
		chosen = locations.get(position);
		showSpinner();
		new Thread()
		{
			@Override
			public void run()
			{
				// Checks in with the game's event text; the result comes back through
				// onCheckinSent.
				checkins.checkInSync(chosen, data.event, LocationsActivity.this);
			}
		}.start();
	}

	/**
	 * A null exception means the check-in went through.
	 */
	public void onCheckinSent(final Exception e)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				hideSpinner();
				// On failure a plain popup keeps this screen open, so the user can tap another
				// place or retry.
				if (e != null)
				{
					DLog.e("Error checking in", e);
					Popup.popup(LocationsActivity.this, "Check-in Error", "Your check-in could not be sent.  Please try again later.");
					return;
				}
				Intent i = new Intent(LocationsActivity.this, CheckInActivity.class);
				i.putExtra(CheckInActivity.EXTRA_GAME_CHECKED_IN_ID, data.id);
				i.putExtra(CheckInActivity.EXTRA_GAME_CHECKED_IN_LOC, chosen.name);
				// With CLEAR_TOP, a CheckInActivity already in the task is brought forward and the
				// activities above it are cleared, rather than stacking a second copy.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	protected int getAnalyticsMajorResource()
	{
		return R.string.analytics_res_major_locations;
	}
}
