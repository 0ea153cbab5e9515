/*
 * Shows and edits the signed-in user's account settings as an Android preference screen backed by
 * a server account record. On start, AsyncGetSettings fetches the record with the stored bearer
 * token and keeps it in the static _settingsModel. Only after that does it build the screen,
 * filling each preference from the record. Each accepted change goes through a listener that
 * validates text values and starts an UpdateSettingsTask. That task writes the change into the
 * same static model and sends the whole record back as a PATCH. Preferences get their listeners
 * only in setup, which runs after a successful fetch, so the model is in place before edits are
 * sent.
 */
package com.games.snapbatch;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SnapBatch_SettingsActivity extends PreferenceActivity {
	/**
	 * When true, forces the single-list layout on every device; isSimplePreferences reads it.
	 */
	private static final boolean ALWAYS_SIMPLE_PREFS = false;
	/**
	 * Context that UpdateSettingsTask uses to open the local user database and read the token; the
	 * text-value listener sets it just before starting a task.
	 */
	private static Context _context;
	/**
	 * Holds the most recently started update; each change creates a new task rather than reusing
	 * one, because an AsyncTask instance can execute only once.
	 */
	private static UpdateSettingsTask _newSettingsWorkers;
	private static AsyncGetSettings _getSettings;
	/**
	 * Server settings shared by the UI and the update tasks; filled by the fetch, then changed one
	 * field at a time before each PATCH.
	 */
	private static SnapBatch_SettingsModel _settingsModel;

	/**
	 * Starts the settings fetch once the activity is set up; the preference list stays empty until
	 * the fetch's onPostExecute builds it.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		_getSettings = new AsyncGetSettings();
		_getSettings.execute();

	}

	public class AsyncGetSettings extends
			AsyncTask<Void, Void, SnapBatch_SettingsModel> {

		/**
		 * Runs off the UI thread and sends a GET for the stored user's account with a bearer
		 * token. It returns the parsed model only for status 200; a missing body, another status,
		 * or a protocol or I/O error thrown before parsing leaves null.
		 */
		@Override
		protected SnapBatch_SettingsModel doInBackground(Void... params) {
			HttpGet get = new HttpGet(SnapBatch_GamesHelper.GenerateUrl(
					"Account",
					"userId",
					SnapBatch_DB_User.GetUser(SnapBatch_SettingsActivity.this)
							.GetUserID()));
			get.addHeader("Authorization", "Bearer "
					+ SnapBatch_DB_User.GetUser(
							SnapBatch_SettingsActivity.this).GetToken());
			SnapBatch_SettingsModel model = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(get);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					if (response.getStatusLine().getStatusCode() == 200) {
						Gson gson = new Gson();
						model = gson.fromJson(result,
								SnapBatch_SettingsModel.class);
						instream.close();
					} else {
						instream.close();
						return model;
					}
				} else {
					return model;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return model;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(SnapBatch_SettingsModel settingsModel) {
			// A failed fetch leaves the screen without preferences and with the default action
			// bar.
			if (settingsModel == null) {
				return;
			}
			// Must be stored before setup, because setupSimplePreferencesScreen and later update
			// tasks read this static field.
			SnapBatch_SettingsActivity._settingsModel = settingsModel;
			setupSimplePreferencesScreen();
			// Replaces the action bar title with a custom view that shows the activity title in
			// the bundled font; the text is set only if the inflated layout contains R.id.mytext.
			Typeface tfs = Typeface.createFromAsset(getAssets(),
					"fonts/bignoodle.ttf");
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			LayoutInflater inflator = (LayoutInflater) SnapBatch_SettingsActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.snapbatch_action_bar_login, null);

			TextView actionBarText = (TextView) v.findViewById(R.id.mytext);
			getActionBar().setCustomView(v);
			if (actionBarText != null) {
				actionBarText.setTypeface(tfs, Typeface.NORMAL);
				actionBarText.setText(SnapBatch_SettingsActivity.this.getTitle());
			}
		}

	}

	/**
	 * Builds the single-list screen from two XML resources, with a category header between them.
	 * It copies each _settingsModel value into its preference and then attaches listeners. It does
	 * nothing on extra-large screens from Honeycomb on, where headers and fragments are used
	 * instead.
	 */
	private void setupSimplePreferencesScreen() {
		if (!isSimplePreferences(this)) {
			return;
		}

		// In the simplified UI, fragments are not used at all and we instead
		// use the older PreferenceActivity APIs.

		// Add 'general' preferences.
		addPreferencesFromResource(R.xml.snapbatch_pref_general);

		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.pref_header_games);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.snapbatch_pref_notification);

		EditTextPreference editFirstName = (EditTextPreference) getPreferenceManager()
				.findPreference("settings_firstname");

		editFirstName.setText(_settingsModel.firstName);
		EditTextPreference editLastName = (EditTextPreference) getPreferenceManager()
				.findPreference("settings_lastname");

		editLastName.setText(_settingsModel.lastName);

		EditTextPreference editEmail = (EditTextPreference) getPreferenceManager()
				.findPreference("settings_email");

		editEmail.setText(_settingsModel.emailAddress);

		EditTextPreference editUsername = (EditTextPreference) getPreferenceManager()
				.findPreference("settings_username");

		editUsername.setText(_settingsModel.userName);

		EditTextPreference editTwitterHandle = (EditTextPreference) getPreferenceManager()
				.findPreference("settings_twitterHandle");

		// Null, "null" and "@null" all show the prompt text. That text is shown only as the
		// summary and is never stored.
		if (_settingsModel.twitterHandle == null) {
			editTwitterHandle.setText("");
			editTwitterHandle.setSummary("Enter your @handle");
		} else if (!_settingsModel.twitterHandle.equals("@null") && !_settingsModel.twitterHandle.equals("null")) {
			editTwitterHandle.setText(_settingsModel.twitterHandle);
		} else {
			editTwitterHandle.setText("");
			editTwitterHandle.setSummary("Enter your @handle");
		}
		
		// Same rule as the Twitter handle, except that only null and the literal "null" count as
		// empty, so "@null" is kept as a zip value.
		EditTextPreference editZipCode = (EditTextPreference) getPreferenceManager()
			    .findPreference("settings_zipcode");
			if (_settingsModel.zipCode == null) {
				editZipCode.setText("");
				editZipCode.setSummary("Enter your home zip code");
			} else if (_settingsModel.zipCode.equals("null")) {
				editZipCode.setText("");
				editZipCode.setSummary("Enter your home zip code");
			} else {
				editZipCode.setText(_settingsModel.zipCode);
			}


		// Binding fires the listener at once with the stored value. Each of these four fields is
		// therefore validated, shown as its summary and passed to UpdateSettingsTask as soon as
		// the screen is built.
		bindPreferenceSummaryToValue(findPreference("settings_firstname"));
		bindPreferenceSummaryToValue(findPreference("settings_lastname"));
		bindPreferenceSummaryToValue(findPreference("settings_email"));
		bindPreferenceSummaryToValue(findPreference("settings_username"));
		// An empty handle gets only the listener, without the immediate trigger: the listener
		// rejects empty text and would not replace the prompt summary. The first non-empty entry
		// then sets the summary and is sent.
		if (TextUtils.isEmpty(editTwitterHandle.getText())) {
			editTwitterHandle.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
		} else {
			bindPreferenceSummaryToValue(findPreference("settings_twitterHandle"));
		}
		if (TextUtils.isEmpty(editZipCode.getText())) {
			editZipCode.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
		} else {
			bindPreferenceSummaryToValue(findPreference("settings_zipcode"));
		}

		CheckBoxPreference checkboxPref = (CheckBoxPreference) getPreferenceManager()
				.findPreference("settings_play_games");
		checkboxPref.setChecked(_settingsModel.allowNotification);
		// The new value arrives as a Boolean, so toString gives "true" or "false", which
		// UpdateSettingsTask compares with "true". Returning true lets the checkbox keep its new
		// state.
		checkboxPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object o) {
						String stringValue = o.toString();

						_newSettingsWorkers = new UpdateSettingsTask();
						_newSettingsWorkers
								.execute(stringValue, "settings_play_games");

						return true;
					}
				});

		CheckBoxPreference checkboxPref2 = (CheckBoxPreference) getPreferenceManager()
				.findPreference("settings_allow_challenges");
		checkboxPref2.setChecked(_settingsModel.allowChallenges);
		checkboxPref2
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object o) {
						String stringValue = o.toString();

						_newSettingsWorkers = new UpdateSettingsTask();
						_newSettingsWorkers.execute(stringValue,
								"settings_allow_challenges");

						return true;
					}
				});
		
		// Same pattern as the two checkboxes above; the key passed to the task selects
		// allowOffers.
		CheckBoxPreference checkboxPref3 = (CheckBoxPreference) getPreferenceManager()
				.findPreference("settings_allow_offers");
		checkboxPref3.setChecked(_settingsModel.allowOffers);
		checkboxPref3
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object o) {
						String stringValue = o.toString();

						_newSettingsWorkers = new UpdateSettingsTask();
						_newSettingsWorkers.execute(stringValue,
								"settings_allow_offers");

						return true;
					}
				});

	}

	public SnapBatch_SettingsActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Two panes appear only on extra-large screens outside simple mode. Simple mode is on for
	 * every screen below xlarge, so while ALWAYS_SIMPLE_PREFS is false this means xlarge on
	 * Honeycomb or later.
	 */
	@Override
	public boolean onIsMultiPane() {
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	private static boolean isXLargeTablet(Context context) {
		// Masks out the size bits of screenLayout; size classes are ordered, so >= XLARGE matches
		// xlarge and any larger class.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private static boolean isSimplePreferences(Context context) {
		// Simple mode holds when forced, before Honeycomb (which lacks PreferenceFragment), or on
		// any screen smaller than xlarge.
		return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| !isXLargeTablet(context);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<Header> target) {
		// Headers load only in fragment mode; in simple mode setupSimplePreferencesScreen builds
		// the list.
		if (!isSimplePreferences(this)) {
			loadHeadersFromResource(R.xml.snapbatch_pref_headers, target);
		}
	}

	/**
	 * Validates a text value and, if it passes, sends it and shows it as the summary. Every key
	 * rejects empty text. Username rejects spaces and lengths outside 4 to 12 inclusive, so "abc"
	 * fails and "abcd" passes. Email only needs both "@" and "." somewhere, so "a.b@c" passes. A
	 * rejection shows a toast and returns false, keeping the old value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = value.toString();
			String key = preference.getKey();
			int valueLength = stringValue.length();
			if (TextUtils.isEmpty(stringValue)) {
				Toast.makeText(preference.getContext(),
						"Value cannot be empty.", Toast.LENGTH_LONG).show();

				return false;
			} else if (key.equals("settings_username")
					&& stringValue.contains(" ")) {
				Toast.makeText(preference.getContext(),
						"Username cannot have spaces.", Toast.LENGTH_LONG)
						.show();

				return false;
			} else if (key.equals("settings_username")
					&& (valueLength < 4 || valueLength > 12)) {
				Toast.makeText(preference.getContext(),
						"Username must be between 4 to 12 characters.",
						Toast.LENGTH_LONG).show();

				return false;
			} else if (preference.getKey().equals("settings_email")
					&& (!stringValue.contains("@")
					|| !stringValue.contains("."))) {
				Toast.makeText(preference.getContext(),
						"Incorrect email format.", Toast.LENGTH_LONG).show();

				return false;
			}
			// Set before the task starts, because UpdateSettingsTask reads the context through
			// this static field.
			_context = preference.getContext();
			_newSettingsWorkers = new UpdateSettingsTask();
			_newSettingsWorkers.execute(stringValue, preference.getKey());
			preference.setSummary(stringValue);
			return true;
		}
	};

	/**
	 * Attaches the shared listener and runs it once with the value read from default shared
	 * preferences, or an empty string if unset. An unset or empty value fails the empty check, so
	 * no task runs and the summary is left unchanged.
	 */
	private static void bindPreferenceSummaryToValue(Preference preference) {
		preference
				.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Trigger the listener immediately with the preference's
		// current value.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(
				preference,
				PreferenceManager.getDefaultSharedPreferences(
						preference.getContext()).getString(preference.getKey(),
						""));
	}

	/**
	 * Fragment-mode page for the notification XML. Binding sends its key through the shared
	 * listener into UpdateSettingsTask, which matches it to no model field.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class NotificationPreferenceFragment extends
			PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.snapbatch_pref_notification);

			// Bind the summaries of the preferences to their values.
			bindPreferenceSummaryToValue(findPreference("notifications_new_message_ringtone"));
		}
	}

	/**
	 * Fragment-mode page for the general XML; its two keys are bound the same way and also match
	 * no model field in UpdateSettingsTask.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class GeneralPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.snapbatch_pref_general);

			// Bind the summaries of the preferences to their values.
			bindPreferenceSummaryToValue(findPreference("example_text"));
			bindPreferenceSummaryToValue(findPreference("example_list"));
		}
	}

	/**
	 * Reads the whole stream line by line in the default charset, adding "\n" after every line,
	 * the last one included. The stream is closed in finally. After an IOException, null is
	 * returned.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Takes params[0] as the new value and params[1] as the preference key. It works only when the
	 * local database holds exactly one user; with none or several it sends nothing. It writes the
	 * value into the matching _settingsModel field, where booleans become true only for "true",
	 * and changes nothing for an unknown key. It then PATCHes every field together, so one change
	 * resends the whole record.
	 */
	public static class UpdateSettingsTask extends AsyncTask<String, Void, Void> {
		public UpdateSettingsTask() {
		}

		@Override
		protected Void doInBackground(String... params) {
			SnapBatch_DBUserHandler ruleModel = new SnapBatch_DBUserHandler(
					SnapBatch_SettingsActivity._context);

			List<SnapBatch_DB_User> Rules = ruleModel.getAllUsers();
			if (Rules.size() == 1) {
				SnapBatch_DB_User user = Rules.get(0);

				if (params[1].equals("settings_firstname")) {
					SnapBatch_SettingsActivity._settingsModel.firstName = params[0];

				} else if (params[1].equals("settings_lastname")) {
					SnapBatch_SettingsActivity._settingsModel.lastName = params[0];

				} else if (params[1].equals("settings_email")) {
					SnapBatch_SettingsActivity._settingsModel.emailAddress = params[0];

				} else if (params[1].equals("settings_username")) {
					SnapBatch_SettingsActivity._settingsModel.userName = params[0];
				} else if (params[1].equals("settings_zipcode")) {
					SnapBatch_SettingsActivity._settingsModel.zipCode = params[0];
				} else if (params[1].equals("settings_play_games")) {
					SnapBatch_SettingsActivity._settingsModel.allowNotification = params[0]
							.equals("true");
				} else if (params[1].equals("settings_twitterHandle")) {
					SnapBatch_SettingsActivity._settingsModel.twitterHandle = params[0];
				} else if (params[1].equals("settings_allow_challenges")) {
					SnapBatch_SettingsActivity._settingsModel.allowChallenges = params[0]
							.equals("true");
				} else if (params[1].equals("settings_allow_offers")) {
					SnapBatch_SettingsActivity._settingsModel.allowOffers = params[0]
							.equals("true");
				}

				// The response is not inspected, and failures are only logged; the connection
				// manager is shut down in finally either way.
				HttpClient httpclient = new DefaultHttpClient();
		        SnapBatch_HttpPatch patch = new SnapBatch_HttpPatch(
						SnapBatch_GamesHelper.GenerateUrl(
								"account",
								"userid",
								SnapBatch_SettingsActivity._settingsModel.accountId,
								"firstname",
								SnapBatch_SettingsActivity._settingsModel.firstName,
								"lastname",
								SnapBatch_SettingsActivity._settingsModel.lastName,
								"email",
								SnapBatch_SettingsActivity._settingsModel.emailAddress,
								"username",
								SnapBatch_SettingsActivity._settingsModel.userName,
								"zipcode",
								SnapBatch_SettingsActivity._settingsModel.zipCode,
								"twitterhandle",
								SnapBatch_SettingsActivity._settingsModel.twitterHandle,
								"playgames",
								SnapBatch_SettingsActivity._settingsModel.allowNotification ? "true"
										: "false",
								"allowChallenges", SnapBatch_SettingsActivity._settingsModel.allowChallenges ? "true"
										: "false",
								"allowOffers", SnapBatch_SettingsActivity._settingsModel.allowOffers ? "true"
										: "false"));
				patch.addHeader("Authorization", "Bearer "
						+ SnapBatch_DB_User
								.GetUser(SnapBatch_SettingsActivity._context)
								.GetToken());
				try {
					httpclient.execute(patch);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}

			return null;
		}

	}

}
