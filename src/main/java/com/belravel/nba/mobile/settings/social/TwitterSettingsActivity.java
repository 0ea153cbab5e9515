/*
 * Runs a Twitter account authorization flow through the shared static TwitterSettings object. On
 * resume the activity registers itself as the listener and, while unauthorized, shows a spinner
 * and asks for an authorization URL. onAcquiredAuthUrl then opens that URL in WebActivity. Tapping
 * the auth button sends the text typed into the input field to authorizeTwitter, and onAuthorized
 * closes the screen on success or shows a popup on failure. The listener is cleared again in
 * onDestroy.
 */
package com.belravel.nba.mobile.settings.social;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.social.twitter.TwitterSettings;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.web.WebActivity;

import twitter4j.TwitterException;

/**
 * Activity allowing the user to authorize a Twitter account
 */

public class TwitterSettingsActivity extends YinzMenuActivity implements TwitterSettings.TwitterSettingsListener, View.OnClickListener {
	
	/**
	 * Must be assigned before this activity starts, because onResume, onClick and onDestroy all
	 * dereference it without a null check.
	 */
	public static TwitterSettings SETTINGS = null;
	private View buttonAuth;
	private View buttonPin;
	private EditText input;

	@Override
	protected void onResume() {
		SETTINGS.setTwitterSettingsListener(this);
		// An authorized account closes the screen at once, and an unauthorized one triggers a new
		// URL request. Any other state leaves the screen as it is, waiting for input.
		switch (SETTINGS.getAuthState()) {
		case UNAUTHORIZED:
			requestAuthUrl();
			break;
		case AUTHORIZED:
			super.finish();
			break;
		default:
			break;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		SETTINGS.setTwitterSettingsListener(null);
		super.onDestroy();
	}
	
	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		titlebar.setCenterTitleAndWidth("TWITTER SETTINGS", Titlebar.LABEL_WIDTH_ONE_BUTTON);
	}
	
	@Override
	protected void populateViews() {
		setContentView(R.layout.twitter_settings_activity);
		
		buttonAuth = findViewById(R.id.twitter_settings_button_auth);
		buttonAuth.setOnClickListener(this);
		
		buttonPin = findViewById(R.id.twitter_settings_button_pin);
		buttonPin.setOnClickListener(this);
		
		input = (EditText) findViewById(R.id.twitter_settings_input);
	}

	@Override
	public void onAcquiredAuthUrl(String url, TwitterException exception) {
		// Hiding the spinner is posted to the UI thread, so it happens in both the success and the
		// error branch below.
		runOnUiThread(new Runnable() {
			public void run() {
				TwitterSettingsActivity.this.hideSpinner();
			}
		});
		if (url == null) {
			DLog.e("Error getting authorization url", exception);
			Popup.popup(this, "Error authorizing", "An error occured while getting the authorization url.  Please try again later.");
		} else {
			if(url.contains("http://"))
			{
				url = url.replace("http://", "https://");
			}
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("Web activity extra title", "TWITTER AUTHORIZATION");
			intent.putExtra("Web activity extra url", url);
			super.startActivity(intent);
		}
	}

	@Override
	public void onAuthorized(TwitterException exception) {
		runOnUiThread(new Runnable() {
			public void run() {
				TwitterSettingsActivity.this.hideSpinner();
			}
		});
		// A null exception is the success signal, and only then does the screen close.
		if (exception == null) {
			super.finish();
		} else {
			DLog.e("Error authorizing", exception);
			Popup.popup(this, "Error authorizing", "An error occured while authorizing your account.  Trying again may solve the problem.  If not, please try again later.");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonAuth)) {
			super.showSpinner();
			SETTINGS.authorizeTwitter(input.getText().toString());
		} else if (v.equals(buttonPin)) {
			requestAuthUrl();
		}
		// The click is also forwarded to the superclass, so its own click handling still runs
		// after either button.
		super.onClick(v);
	}
	private void requestAuthUrl() {
		super.showSpinner();
		SETTINGS.getAuthorizationUrl();
	}
	
}
