/*
 * Shows the current game's check-in row followed by the user's past check-ins, matched against
 * game data loaded from the server. History is stored only on the device, as two comma-separated
 * strings in SharedPreferences: game ids and %-encoded location names, appended in step. onCreate
 * records any check-in passed in the intent, then loads the history before super.onCreate, because
 * populate reads both the history lists and the loaded CheckinsData. The check-in button posts the
 * current game to CheckinServicesManager on a background thread.
 */
package com.belravel.nba.mobile.checkin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.Tokenizer;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.checkin.data.CheckinGame;
import com.belravel.nba.mobile.checkin.data.CheckinsData;
import com.belravel.nba.mobile.checkin.list.CheckinAdapter;
import com.belravel.nba.mobile.checkin.list.CheckinRow;
import com.belravel.nba.mobile.home.data.AvailableCheckinData;
import com.belravel.nba.mobile.social.checkin.CheckinServicesManager;
import com.belravel.nba.mobile.util.config.Config;

import java.util.ArrayList;

/**
 * The main checkin activity 
 */
public class CheckInActivity extends ListLoadingActivity <CheckinRow> implements CheckinRow.CheckinButtonListener {

	/**
	 * Read by the same index in populate, so entry i of each list belongs to one check-in;
	 * addCheckin keeps them aligned by always appending one entry to each string.
	 */
	private ArrayList <String> user_checkins, user_locations;
	private boolean checked_in;
	/**
	 * The raw stored strings, kept so addCheckin can append to them without rebuilding them from
	 * the lists.
	 */
	private String checkin_id_string, loc_string;

	private CheckinsData data;

	private CheckinGame current_game;

	public static final String EXTRA_GAME_CHECKED_IN_ID = "Checkin activity extra current check in id";
	public static final String EXTRA_GAME_CHECKED_IN_LOC = "Checkin activity extra current check in location";

	public static final String PREFS_FILE_NAME = "Check in activity preferences";
	public static final String PREF_CHECKIN_IDS = "Check in activity preference check in game ids";
	public static final String PREF_LOCATIONS = "Check in activity preference check in locations";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra(EXTRA_GAME_CHECKED_IN_ID)) {
			String new_id = getIntent().getStringExtra(EXTRA_GAME_CHECKED_IN_ID);
			String new_loc = getIntent().getStringExtra(EXTRA_GAME_CHECKED_IN_LOC);
			loadPastCheckins();
			// addCheckin updates only the strings and the preferences, not the lists; the
			// loadPastCheckins call below re-tokenizes them so the new check-in appears.
			addCheckin(new_id, new_loc);
		}
		//Load previous checkins before the call to super
		loadPastCheckins();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void populateViews() {
		setContentView( R.layout.list_loading_activity );
		listAdapter = new CheckinAdapter( this, mainHandler );
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_CHECKINS;
	}

	@Override
	protected void loadWithNode(Node node) {
		// populate dereferences data, so it must be set here before populate runs.
		data = new CheckinsData( node );
	}

	@Override
	protected int getLayoutId() {
		return R.layout.list_loading_activity;
	}

	@Override
	protected ArrayListAdapter<CheckinRow> getAdapter() {
		return new CheckinAdapter( this, mainHandler );
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void populateTitlebar() {
		titlebar.setCenterTitle(getResources().getString(R.string.CHECKIN_SCREEN_TITLE));
	}

	@Override
	protected void populate() {
		ArrayList<CheckinRow> rows = new ArrayList<CheckinRow>();
		String current_id = data.current_id;
		// True when the stored history already holds the current game's id; the flag is passed to
		// the current game's row.
		checked_in = user_checkins.contains(current_id);
		// In canned mode two fixed sample rows replace the loaded data and history.
		if (Config.CANNED) {
			rows.add(new CheckinRow(new CheckinGame("Falcons @ Browns", "Peter's Pub", "October 10, 2010 | 8,192 " +
					"fans", "Foursquare", "CLE", "W 20-10")));
			rows.add(new CheckinRow(new CheckinGame("Falcons vs. Cardinals", "Fishbowl Bar", "September 19, 2010 | " +
					"6,144 fans", "Foursquare", "ARI", "W 41-7")));
		} else {
			current_game = data.get( current_id );

			// When the loaded data has no game for the current id, the current-game row is simply
			// left out.
			if (current_game != null)
				rows.add( new CheckinRow( current_game, data.feature_tri, this, checked_in) );

			//Add a header row
			rows.add(new CheckinRow(CheckinRow.Type.HEADER));

			// The header row is always added; a placeholder row follows when there is no history.
			if (user_checkins.isEmpty())
				rows.add(new CheckinRow(CheckinRow.Type.NO_CHECK_INS));

			for (int i = 0; i < user_checkins.size(); i++) {
				String id = user_checkins.get(i);
				CheckinGame game = data.get(id);
				// Ids missing from the loaded data are skipped, but i still advances, so each
				// remaining id stays paired with its own location.
				if (game == null)
					continue;
				// Reverses the encoding done in addCheckin.
				game.location = Uri.decode(user_locations.get(i));
				rows.add(new CheckinRow(game));
			}
		}
		listAdapter.setItems( rows );
		list.invalidateViews();
	}

	@Override
	public void onCheckinButtonClicked() {

		final Activity activity = this;
		new Thread() {
			public void run() {
				// current_game is read when the thread runs, so it is the game set by the most
				// recent populate.
				CheckinServicesManager.getInstance( activity ).requestCheckinSync(activity, new AvailableCheckinData( current_game ));
			}
		}.start();
	}

	private void loadPastCheckins() {
		// Both keys default to empty strings when nothing has been saved yet.
		SharedPreferences pref = super.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
		checkin_id_string = pref.getString(PREF_CHECKIN_IDS, "");
		loc_string = pref.getString(PREF_LOCATIONS, "");
		user_checkins = Tokenizer.tokenizeString(checkin_id_string);
		user_locations = Tokenizer.tokenizeString(loc_string);
	}

	private void addCheckin(String game_id, String location) {
		SharedPreferences pref = super.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		// Commas go only between entries, so the first id has no leading comma; an id already
		// present is appended again.
		if (checkin_id_string.length() > 0)
			checkin_id_string += ",";
		checkin_id_string += game_id;

		// A location is stored %-encoded (spaces kept), so a comma in its name does not split it.
		if (loc_string.length() > 0)
			loc_string += ",";
		// Spaces are left as they are: "Peter's Pub, Downtown" is stored as "Peter's Pub%2C
		// Downtown".
		loc_string += Uri.encode(location, " ");

		edit.putString(PREF_CHECKIN_IDS, checkin_id_string);
		edit.putString(PREF_LOCATIONS, loc_string);
		// commit writes synchronously, so the preferences are saved before onCreate continues.
		edit.commit();
	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_checkin;
	}
}
