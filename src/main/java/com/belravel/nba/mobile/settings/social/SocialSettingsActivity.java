/*
 * Lets the user link and unlink social and rewards accounts: Twitter, Facebook, Foursquare or
 * Facebook Places check-ins, and two email-based reward services. onCreate reads which sections
 * are enabled from the "social_config" node and from static manager flags. populateViews wires the
 * layout and hides disabled groups, and setState repaints every label and button from the
 * managers' current state. A click either confirms and unlinks, or starts a link through
 * Row27Manager, FanScoreRewardsManager or CheckinServicesManager. Results come back through
 * listener callbacks, which hide the spinner and refresh the screen with setState on the UI
 * thread.
 */
package com.belravel.nba.mobile.settings.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.belravel.common.android.social.twitter.TwitterSettings;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.rewards.FanScoreRewardsManager;
import com.belravel.nba.mobile.rewards.Row27Manager;
import com.belravel.nba.mobile.social.checkin.CheckinServicesManager;
import com.belravel.nba.mobile.social.facebook.FacebookManager;
import com.belravel.nba.mobile.util.config.Config;

import java.util.regex.Pattern;

public class SocialSettingsActivity extends YinzMenuActivity
  implements View.OnClickListener,
			CheckinServicesManager.ServiceAuthorizationListener, 
			Row27Manager.RewardListener, 
			FanScoreRewardsManager.RewardListener,
			FacebookManager.FacebookSessionStatusUpdateListener
{
	/**
	 * Process-wide switches shared by every instance; FOURSQUARE_ENABLED, ROW_27_ENABLED and
	 * FANSCORE_ENABLED are reassigned on each onCreate, so the latest config and manager flags
	 * win.
	 */
	public static boolean 
					GET_GLUE_ENABLED = false,
					FOURSQUARE_ENABLED = false,
					ROW_27_ENABLED = false,
					FANSCORE_ENABLED = false;
	
	// Facebook Properties
	private TextView accountFacebook;
	private static final int REQUEST_FACEBOOK_AUTH = 0;
	
	private TextView accountTwitter;
	
	private View groupPlaces;
	private View groupCheckinHeader;
	private View groupFoursquare;
	private TextView accountPlaces;
	private TextView checkins_header;
	
	private TextView accountFoursquare;
	private View buttonFoursquare;
	public static final int REQUEST_FOURSQUARE_AUTH = 2;
	public static final String EXTRA_FOURSQUARE_AUTH_CODE = "Foursquare authorization code";
	
	public static final int REQUEST_GOWALLA_AUTH = 1;
	public static final String EXTRA_GOWALLA_AUTH_CODE = "Gowalla authorization code";
	
	private View buttonPlaces;
	private View buttonTwitter;
	
	private View groupFanScore;
	private TextView fanscoreHeader;
	private String fanscore_header;
	private View buttonFanScore;
	private EditText emailFanscore;
	private TextView fanscoreDescription;
	private String fanscore_description;
	/**
	 * True only while the FanScore email box holds exactly the saved user id, or after a
	 * successful link; it picks the button label and whether a click unlinks or links.
	 */
	private boolean fanscore_account_linked;
	
	/**
	 * Kept so anonymous Runnables and threads can reach the activity, since "this" inside them is
	 * the inner object.
	 */
	private Activity activity;
	private CheckinServicesManager checkins;
	private TwitterSettings twitterSettings;
	private LoginButton buttonFacebook;
	
	/**
	 * Always this activity, stored so inner classes can pass it to CheckinServicesManager as the
	 * authorization listener.
	 */
	private CheckinServicesManager.ServiceAuthorizationListener listener;
	
	private EditText emailRow27;
	private View buttonRow27;
	/**
	 * Same rule as fanscore_account_linked, but for the Row27 email box and Row27Manager's saved
	 * id.
	 */
	private boolean row27_account_linked;
	private String row27_header;
	private String row27_description;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		twitterSettings = new TwitterSettings(this);
		checkins = CheckinServicesManager.getInstance(this);
		activity = this;
		listener = this;
		
		// Fields read here are filled before super.onCreate runs, and populateViews later copies
		// them into the layout; without a Row27 or FanScore child the matching header and
		// description stay null.
		Node config = ConfigLoader.retrieveConfig("social_config");
		FOURSQUARE_ENABLED = config.getBooleanChildWithName("IncludeFoursquare");
		
		ROW_27_ENABLED = Row27Manager.ROW_27_SERVICE_ENABLED;
		if (config.hasChildWithName("Row27"))
		{
			Node row = config.getChildWithName("Row27");
			row27_description = row.getAttributeWithName("Description");
			row27_header = row.getAttributeWithName("Header");
		}
		
		FANSCORE_ENABLED = FanScoreRewardsManager.FANSCORE_SERVICE_ENABLED;
		if (config.hasChildWithName("FanScore"))
		{
			Node row = config.getChildWithName("FanScore");
			// A zero id is skipped, so fanscore_description is only set when the string resource
			// exists.
			int desc = ResourceCache.retrieveStringResourceId(this, "fanscore_description");
			if (desc != 0)
			{
				fanscore_description = getResources().getString(desc);
			}
			fanscore_header = row.getAttributeWithName("Header");
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Repaints on every return to the screen, so links changed in other activities, such as
		// TwitterSettingsActivity, show up.
		setState();
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the addFacebookSessionStatusUpdateListener call in populateViews so the
		// manager stops calling back into a destroyed activity.
		FacebookManager.removeFacebookSessionStatusUpdateListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();
		titlebar.setCenterTitleAndWidth("SOCIAL SETTINGS", Titlebar.LABEL_WIDTH_ONE_BUTTON);
	}
	
	@Override
	protected void populateViews()
	{
		setContentView(R.layout.social_settings_activity);
		
		// Each optional group is hidden outright when its flag is off; its views are then never
		// looked up, so the matching fields stay null.
		View group = findViewById(R.id.row_27_group);
		if (ROW_27_ENABLED)
		{
			group.setVisibility(View.VISIBLE);
			
			// Must be found before the watcher is added, since the setText on the saved id below
			// fires onTextChanged, which relabels this button.
			buttonRow27 = findViewById(R.id.social_settings_button_row_27);
			((TextView) findViewById(R.id.row_27_header)).setText(row27_header);
			((TextView) findViewById(R.id.row_27_description)).setText(row27_description);
			emailRow27 = (EditText) findViewById(R.id.row_27_email);
			emailRow27.addTextChangedListener(
				new TextWatcher()
				{
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						String text = s.toString();
						String last_saved = Row27Manager.getUserId();
						row27_account_linked = (last_saved != null && text.equals(last_saved));
						setRow27ButtonText();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{}
					
					@Override
					public void afterTextChanged(Editable s)
					{}
				}
			);
			
			String username = Row27Manager.getUserId();
			// Filling the box fires the watcher, which reaches the same true result; with no saved
			// id the box keeps its layout text and the flag is false.
			if (username != null) {
				row27_account_linked = true;
				emailRow27.setText(username);
			}
			else
				row27_account_linked = false;
			
			// In canned mode the buttons get no click listener, so they do nothing when tapped;
			// the same check guards every button below.
			if (!Config.CANNED)
				buttonRow27.setOnClickListener(this);
		}
		else {
			group.setVisibility(View.GONE);
		}
		
		if (FANSCORE_ENABLED) {
			groupFanScore = findViewById(R.id.fanscore_group);
			fanscoreHeader = (TextView) findViewById(R.id.social_settings_fanscore_header);
			fanscoreDescription = (TextView) findViewById(R.id.social_settings_fanscore_description);
			buttonFanScore = findViewById(R.id.button_fanscore);
			emailFanscore = (EditText) findViewById(R.id.social_settings_fanscore_email);
			
			groupFanScore.setVisibility(View.VISIBLE);
			fanscoreHeader.setText(fanscore_header);
			// Lets links inside the description text be tapped.
			fanscoreDescription.setMovementMethod(LinkMovementMethod.getInstance());
			if (!Config.CANNED)
				buttonFanScore.setOnClickListener(this);
			emailFanscore.addTextChangedListener(
				new TextWatcher()
				{
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						String text = s.toString();
						String last_saved = FanScoreRewardsManager.getUserId();
						fanscore_account_linked = (last_saved != null && text.equals(last_saved));
						setFanScoreButtonText();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{}
					
					@Override
					public void afterTextChanged(Editable s)
					{}
				}
			);
			// Same pattern as Row27: buttonFanScore is already assigned, so the watcher fired by
			// setText can relabel it.
			String email = FanScoreRewardsManager.getUserId();
			if (email != null)
			{
				fanscore_account_linked = true;
				emailFanscore.setText(email);
			}
			else {
				fanscore_account_linked = false;
			}
			
			if (!Config.CANNED)
				buttonFanScore.setOnClickListener(this);
		}
		
		accountTwitter = (TextView) findViewById(R.id.social_settings_account_twitter);
		buttonTwitter = findViewById(R.id.social_settings_button_twitter);
		if (!Config.CANNED)
			buttonTwitter.setOnClickListener(this);
		((TextView) findViewById(R.id.twitter_header)).setText("TWITTER");
		
		accountFacebook = (TextView) findViewById(R.id.social_settings_account_facebook);
		buttonFacebook = (LoginButton) findViewById(R.id.social_settings_button_facebook);
		// The login button reports session changes to FacebookManager's shared callback; this
		// activity hears about them through onFacebookSessionStatusUpdate.
		buttonFacebook.setSessionStatusCallback(FacebookManager.callback);
		FacebookManager.addFacebookSessionStatusUpdateListener(this);
		((TextView) findViewById(R.id.facebook_header)).setText("FACEBOOK");	
		
		groupCheckinHeader = findViewById(R.id.social_settings_checkin_header_group);
		checkins_header = (TextView) findViewById(R.id.social_settings_checkin_header);
		// The header says "choose one" only when Foursquare is offered next to Facebook Places.
		checkins_header.setText(FOURSQUARE_ENABLED ? "CHECK-INS (CHOOSE ONE)" : "CHECK-INS");
			
		accountFoursquare = (TextView) findViewById(R.id.social_settings_account_foursquare);
		buttonFoursquare = findViewById(R.id.social_settings_button_foursquare);
		if (!Config.CANNED)
			buttonFoursquare.setOnClickListener(this);
		groupFoursquare = findViewById(R.id.social_settings_account_foursquare_group);
		groupFoursquare.setVisibility(FOURSQUARE_ENABLED ? View.VISIBLE : View.GONE);
			
		// Facebook Places
		groupPlaces = findViewById(R.id.social_settings_account_places_group);
		accountPlaces = (TextView) findViewById(R.id.social_settings_account_places);
		buttonPlaces = findViewById(R.id.social_settings_button_places);
		if (!Config.CANNED)
			buttonPlaces.setOnClickListener(this);
		
		// The global check-in switch overrides FOURSQUARE_ENABLED, hiding both check-in choices
		// and their header.
		if (!HomeActivity.CHECKINS_ENABLED) {
			groupFoursquare.setVisibility(View.GONE);
			groupPlaces.setVisibility(View.GONE);
			groupCheckinHeader.setVisibility(View.GONE);
		}
		setState();
	}
	
	/**
	 * Rebuilds all labels from the managers rather than from local state; it runs after
	 * populateViews, on resume and after every link or unlink callback.
	 */
	private void setState()
	{
		if (twitterSettings.isAuthorized())
		{
			accountTwitter.setText(twitterSettings.getUserName());
			((TextView) buttonTwitter.findViewById(R.id.social_settings_button_twitter_text)).setText("Change account");
		}
		else
		{
			accountTwitter.setText("None authorized");
			((TextView) buttonTwitter.findViewById(R.id.social_settings_button_twitter_text)).setText("Link account");
		}
		
		if (FacebookManager.isAuthorized(this))
		{
			DLog.v("Setting accountFacebook");
			accountFacebook.setText(FacebookManager.getUserName());
		}
		else {
			DLog.v("No accountFacebook authorized");
			accountFacebook.setText("None authorized");
		}
		
		// At most one check-in service is selected, so at most one of the Foursquare and Places
		// rows shows "Unlink Account".
		if (checkins.selectedService() == CheckinServicesManager.CheckinServiceSelection.FOURSQUARE)
		{
			accountFoursquare.setText(checkins.getServiceName());
			((TextView) buttonFoursquare.findViewById(R.id.social_settings_button_foursquare_text)).setText("Unlink Account");
		}
		else
		{
			accountFoursquare.setText("None authorized");
			((TextView) buttonFoursquare.findViewById(R.id.social_settings_button_foursquare_text)).setText("Use Foursquare");
		}
		
		if (checkins.selectedService() == CheckinServicesManager.CheckinServiceSelection.FB_PLACES)
		{
			// Places has no name of its own and shows the Facebook user name.
			accountPlaces.setText(FacebookManager.getUserName());
			((TextView) buttonPlaces.findViewById(R.id.social_settings_button_places_text)).setText("Unlink Account");
		}
		else
		{
			accountPlaces.setText("None authorized");
			((TextView) buttonPlaces.findViewById(R.id.social_settings_button_places_text)).setText("Use Facebook");
		}
		
		// buttonRow27 and buttonFanScore exist only when their groups were set up in
		// populateViews, hence these guards.
		if (ROW_27_ENABLED)
			setRow27ButtonText();
		
		if (FANSCORE_ENABLED)
			setFanScoreButtonText();
	}

	private void setRow27ButtonText()
	{
		((TextView) buttonRow27.findViewById(R.id.social_settings_button_row_27_text)).setText((row27_account_linked ? "Unlink Account" : "Link Account"));
	}
	/**
	 * The FanScore button is itself cast to a TextView, while the Row27 label is a child view
	 * inside its button.
	 */
	private void setFanScoreButtonText()
	{
		((TextView) buttonFanScore).setText(fanscore_account_linked ? "Unlink Account" : "Link Account");
	}
	
	@Override
	public void onClick(View v)
	{
		// Views are matched against the stored buttons; a disabled group's button is null and
		// never matches.
		if (v.equals(buttonTwitter))
		{
			switch (twitterSettings.getAuthState())
			{
				// Only an authorized account gets the unlink prompt; every other auth state opens
				// the Twitter sign-in screen.
				case AUTHORIZED:
					Popup.actionPopup(
							activity, 
							"Unlink Account", 
							"Are you sure you want to unlink this account?", 
							new Runnable() {
								public void run() { twitterSettings.deauthorize(); setState(); } 
							}, "Yes",
							new Runnable() { public void run() {} }, "Cancel");
					break;
				default:
					authorizeTwitter();
					break;
			}
		}
		else if (v.equals(buttonRow27))
		{
			// Linked means confirm and unlink; otherwise the typed email is checked and sent.
			if (row27_account_linked)
				Popup.actionPopup(
					activity, 
					"Unlink Account", 
					"Are you sure you want to unlink this account?", 
					new Runnable() {
						public void run() {
							Row27Manager.removeUserId();
							row27_account_linked = false;
							setState();
						}
					}, "Yes",
					new Runnable() { public void run() {} }, "Cancel");
			else {
				String username = emailRow27.getText().toString();
				if (username == null) return;
				
				username = username.trim();
				
				if (usernameValid(username))
				{
					// The id is saved before the request, so the reward callback can find it;
					// onRewardReceived later keeps or removes it depending on the result.
					Row27Manager.setUserId(username);
					postShowSpinner();
					Row27Manager.requestReward(Row27Manager.RewardedAction.LINK_ACCOUNT, this);
				}
				else 
				{
					Popup.popup(this, "Invalid Email Address", "The email address you provided does not have a valid format.  Please check your entry and try again.");
				}
			}
		}
		else if (v.equals(buttonFanScore))
		{
			if (fanscore_account_linked)
				Popup.actionPopup(
					activity, 
					"Unlink Account", 
					"Are you sure you want to unlink this account?", 
					new Runnable() {
						public void run() {
							FanScoreRewardsManager.removeUserId();
							fanscore_account_linked = false;
							setState();
						}
					}, "Yes",
					new Runnable() { public void run() {} }, "Cancel");
			else {
				String username = emailFanscore.getText().toString();
				if (username == null) return;

				username = username.trim();
				
				if (usernameValid(username))
				{
					FanScoreRewardsManager.setUserId(username);
					postShowSpinner();
					FanScoreRewardsManager.requestReward(FanScoreRewardsManager.RewardedAction.LINK_ACCOUNT, this);
				}
				else 
				{
					Popup.popup(this, "Invalid Email Address", "The email address you provided does not have a valid format.  Please check your entry and try again.");
				}
			}
		}
		else if (v.equals(buttonPlaces))
		{
			// Places unlinks at once, with no confirmation popup, unlike the other services.
			if (checkins.selectedService() == CheckinServicesManager.CheckinServiceSelection.FB_PLACES)
				checkins.deauthorizeFacebookPlaces(activity, listener);
			else
				checkins.authorizeFacebookPlacesSync(activity, listener, true);
		}
		else if (v.equals(buttonFoursquare))
		{
			if (checkins.selectedService() == CheckinServicesManager.CheckinServiceSelection.FOURSQUARE)
			{
				Popup.actionPopup(
					activity, 
					"Unlink Account", 
					"Are you sure you want to unlink this account?", 
					new Runnable() {
						public void run() { checkins.deauthorizeFoursquare(listener); } 
					}, "Yes",
					new Runnable() { public void run() {} }, "Cancel");
			}
			else {
				// The blocking Foursquare login runs on its own thread so the click handler
				// returns at once.
				new Thread()
				{
					@Override
					public void run()
					{
						checkins.loginFoursquareSync(activity);
					}
				}.start();
			}
		}

		// Every click, matched or not, is also passed to the base class.
		super.onClick(v);
	}
	
	private boolean usernameValid(String username)
	{
		// matches() needs the whole string to be an email address, so an empty box or text with
		// extra words fails.
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		return pattern.matcher(username).matches();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is offered to the active Facebook session first, before the Foursquare
		// check.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return for request code REQUEST_FOURSQUARE_AUTH carries an
		// authorization code to exchange.
		if (requestCode == REQUEST_FOURSQUARE_AUTH && resultCode == RESULT_OK)
		{
			// The code from the Foursquare sign-in page is traded for the token off the UI thread;
			// onServiceAuthorized hides the spinner.
			final String code = data.getStringExtra(EXTRA_FOURSQUARE_AUTH_CODE);
			postShowSpinner();
			new Thread()
			{
				@Override
				public void run()
				{
					checkins.authorizeFoursquareSync(activity, code, listener);
				}
			}.start();
		}
	}

	/**
	 * The Foursquare exchange calls this from a background thread, so all view and popup work is
	 * posted to the UI thread; a selection other than FB_PLACES, GOWALLA or FOURSQUARE, or
	 * show_popup false, shows no popup.
	 */
	public void onServiceAuthorized(final boolean ok, final CheckinServicesManager.CheckinServiceSelection desired_sel, final boolean show_popup) {
		postHideSpinner();
		final Activity activity = this;
		runOnUiThread(new Runnable() {
			public void run()
			{
				if (ok) {
					setState();
					if (show_popup) {
						switch (desired_sel) {
							case FB_PLACES:
								Popup.popup(activity, "Facebook Success", "You have successfully linked your Facebook account.");
								break;
							case GOWALLA:
								Popup.popup(activity, "Gowalla Success", "You have successfully linked your Gowalla account.");
								break;
							case FOURSQUARE:
								Popup.popup(activity, "Foursquare Success", "You have successfully linked your Foursquare account.");
								break;
						}
					}
				} else {
					if (show_popup) {
						switch (desired_sel) {
							case FB_PLACES:
								Popup.popup(activity, "Facebook Error", "There was a problem linking your account.  Please try again.");
								break;
							case GOWALLA:
								Popup.popup(activity, "Gowalla Error", "There was a problem linking your account.  Please try again.");
								break;
							case FOURSQUARE:
								Popup.popup(activity, "Foursquare Error", "There was a problem linking your account.  Please try again.");
								break;
						}
					}
				}
			}
		});
	}

	public void onServiceDeauthorized(CheckinServicesManager.CheckinServiceSelection sel) {
		// The screen is refreshed only once no check-in service is selected; the sel argument is
		// not read.
		if (checkins.selectedService() == null)
			setState();
	}
	
	private void authorizeTwitter()
	{
		Intent intent = new Intent(this, TwitterSettingsActivity.class);
		// The shared TwitterSettings is handed over through the static SETTINGS field, set before
		// the activity starts.
		TwitterSettingsActivity.SETTINGS = this.twitterSettings;
		super.startActivity(intent);
	}
	
	/**
	 * Handles the Row27 link result: success marks the account linked; no matching user keeps the
	 * saved id but clears the flag; any other code also removes the saved id.
	 */
	public void onRewardReceived(int code)
	{
		// 1 = linked, 2 = user id not found on the server
		if (code == Row27Manager.LISTENER_RESPONSE_SUCCESS)
		{
			row27_account_linked = true;
			Popup.popup(this, "Account Linked", "You have successfully linked your account.");
		}
		else if (code == Row27Manager.LISTENER_RESPONSE_NO_MATCHING_USER)
		{
			Popup.popup(this, "Account Not Found", "The email address you submitted was not recognized by the server.  Please try again.");
			row27_account_linked = false;
		}
		else 
		{
			Popup.popup(this, "Problem Linking Account", "There was a problem linking your account.  Please try again later.");
			Row27Manager.removeUserId();
			row27_account_linked = false;
		}
		
		postHideSpinner();
		
		// The spinner is hidden before the labels are rebuilt, and the rebuild is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				setState();
			}
		});
	}
	
	/**
	 * Handles the FanScore link result, the same way as onRewardReceived but with its own
	 * messages.
	 */
	public void onFanScoreRewardReceived(int code)
	{
		final Activity activity = this;
		// 1 = linked, 2 = user id not found on the server
		if (code == FanScoreRewardsManager.LISTENER_RESPONSE_SUCCESS)
		{
			fanscore_account_linked = true;
			// The success title starts with the header from the FanScore config node, and the
			// message names the app from its app_name string.
			Popup.popup(activity, fanscore_header + " Success", "Thanks, you've successfully checked in to the " + getResources().getString(com.unity3d.player.R.string.app_name) + " App!");
		}
		else if (code == FanScoreRewardsManager.LISTENER_RESPONSE_NO_MATCHING_USER)
		{
			Popup.popup(this, "Account Not Found", "The email address you submitted was not recognized by the server.  Please try again.");
			fanscore_account_linked = false;
		}
		else 
		{
			Popup.popup(this, "Problem Linking Account", "There was a problem linking your account.  Please try again later.");
			// The id typed for this link is dropped here; the manager keeps an id on an error.
			if (code == FanScoreRewardsManager.LISTENER_RESPONSE_UNKNOWN_PROBLEM)
				FanScoreRewardsManager.removeUserId();
			// Any failure clears the flag, so the button offers linking again.
			fanscore_account_linked = false;
		}
		
		postHideSpinner();
		
		runOnUiThread(new Runnable() {
			public void run() {
				setState();
			}
		});
	}

	/**
	 * Any Facebook session change repaints the whole screen, covering both the Facebook and Places
	 * labels.
	 */
	public void onFacebookSessionStatusUpdate(Session session) {
		setState();		
	}
	
	@Override
	protected int getAnalyticsMajorResource(){
		// Groups this screen under the social settings entry for analytics.
		return R.string.analytics_res_major_settings_social;
	}
}
