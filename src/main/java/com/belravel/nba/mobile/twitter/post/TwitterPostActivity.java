/*
 * Composes and sends a tweet. Intent extras seed the text with a prefix and an optional hashtag,
 * and a counter shows how many of 140 characters remain. The titlebar check button runs
 * requestSubmit, which checks authorization, logs an analytics event, shows a spinner and calls
 * submit on a new thread. onTweetSent hides the spinner and reports the result. The submitting
 * flag is shared across these steps to block a second send, and Config.CANNED skips both the
 * authorization check and the real send.
 */
package com.belravel.nba.mobile.twitter.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.social.twitter.TwitterSettings;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.settings.social.TwitterSettingsActivity;
import com.belravel.nba.mobile.util.config.Config;

import twitter4j.TwitterException;

public class TwitterPostActivity extends YinzMenuActivity implements View.OnClickListener, TwitterSettings.TweetSentListener {

	public static final String EXTRA_HASHTAGS = "Twitter post activity extra hashtags";
	public static final String EXTRA_PREFIX = "Twitter post activity prefix";
	public static final String EXTRA_APPEND_HASHTAG = "Twitter post activity extra append hashtag";
	
	
	public static final String EXTRA_SHARE_MAJOR = "Twitter post activity extra share major";
	public static final String EXTRA_SHARE_MINOR = "Twitter post activity extra share minor";
	
	private EditText input;
	private View buttonSend;
	
	private TextView charsLeft;
	
	private TwitterSettings settings;
	
	private String hashtag;
	private String prefix;
	
	private String share_major;
	private String share_minor;
	
	/**
	 * Set in requestSubmit before the background thread starts and cleared in onTweetSent, so taps
	 * during a send are ignored.
	 */
	private boolean submitting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each text field falls back to an empty string when its extra is absent, so later length
		// checks can run on it.
		Intent i = super.getIntent();
		
		if (i.hasExtra(EXTRA_PREFIX))
			prefix = i.getStringExtra(EXTRA_PREFIX);
		else
			prefix = "";
		
		// The hashtag is used only when EXTRA_APPEND_HASHTAG is true, and it is empty otherwise.
		boolean append_hashtag = i.getBooleanExtra(EXTRA_APPEND_HASHTAG, false);
		if (append_hashtag)
			hashtag = (i.getStringExtra(EXTRA_HASHTAGS) == null ? "" : i.getStringExtra(EXTRA_HASHTAGS));
		else
			hashtag = "";
		
		if (i.hasExtra(EXTRA_SHARE_MAJOR))
			share_major = i.getStringExtra(EXTRA_SHARE_MAJOR);
		else
			share_major = "";
		if (i.hasExtra(EXTRA_SHARE_MINOR))
			share_minor = i.getStringExtra(EXTRA_SHARE_MINOR);
		else
			share_minor = "";
		
		submitting = false;
		
		settings = new TwitterSettings(this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The check runs before settings is rebuilt on the next line, so it uses the instance from
		// onCreate or from the previous resume.
		checkAuthorization();
		settings = new TwitterSettings(this);
		super.onResume();
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.twitter_post_activity);
		
		charsLeft = (TextView) findViewById(R.id.twitter_post_chars_left);
		
		input = (EditText) findViewById(R.id.twitter_post_input);
		
		input.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s)
			{
				// The count is 140 minus the current length and can go negative; for example, 150
				// characters shows -10.
				charsLeft.setText(""+(140-input.getText().length()));
			}
		});
		
		// Called after input is assigned, because populateInput writes to it.
		this.populateInput();
	}
	
	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		
		titlebar.setCenterTitleAndWidth("NEW TWEET", Titlebar.LABEL_WIDTH_ONE_BUTTON);
		
		// The returned view is kept so onClick can tell a send tap from other clicks.
		buttonSend = titlebar.setRightIconButton(R.drawable.icon_check, this, Config.RESOURCE_VERSION);
	}
	
	private void populateInput() {
		String content;
		
		// Worked example: with a 130-character prefix and a 12-character hashtag, 130+2+12=144
		// exceeds 140, so the prefix is cut to 138-12=126 characters and the content is exactly
		// 140.
		if (hashtag.length() > 0) {
			if (prefix.length() + 2 + hashtag.length() > 140)
				prefix = prefix.substring(0, 138 - hashtag.length());
			content = prefix + "  " + hashtag;
		}
		else
			content = (prefix.length() > 140 ? (prefix = prefix.substring(0, 140)) : prefix);
		
		input.setText(content);
		// With both parts, the cursor goes between the two separating spaces; for example, a
		// 126-character prefix puts it at 127.
		if (prefix.length() > 0 && hashtag.length() > 0)
			input.setSelection(prefix.length() + 1);
		else if (prefix.length() > 0)
			input.setSelection(prefix.length());
		else
			input.setSelection(0);
	}
	
	@Override
	public void onClick(View v) {
		// The send button starts a submit, and every click, including that one, is still passed to
		// the base class.
		if (v.equals(buttonSend))
			requestSubmit();
		super.onClick(v);
	}
	
	private void requestSubmit() {
		// Returns early while a send is in flight, or when checkAuthorization has just shown its
		// prompt.
		if (submitting || !checkAuthorization())
			return;
		submitting = true;
		
		String minor = super.getResources().getString(R.string.analytics_event_minor_tweet_submit);
		AnalyticsManager.registerEvent(share_major, share_minor, minor);
		
		super.showSpinner();
		// submit runs on a new thread, and the spinner stays up until onTweetSent hides it.
		new Thread() { public void run() { submit(); } }.start();
	}
	
	private boolean checkAuthorization() {
		// Authorize opens the settings screen, and Cancel does nothing, so the tweet stays unsent.
		if (!settings.isAuthorized() && !Config.CANNED) {
			Popup.actionPopup(this, "Not authorized", "You have not yet authorized a twitter account.  Would you like to do so now?",
					new Runnable() { public void run() { launchSettings(); }}, "Authorize", 
					new Runnable() { public void run() { }}, "Cancel");
			return false;
		}
		return true;
	}
	
	private void launchSettings() {
		Intent i = new Intent(this, TwitterSettingsActivity.class);
		// The current settings object is handed over through a static field before the screen
		// starts.
		TwitterSettingsActivity.SETTINGS = settings;
		super.startActivity(i);
	}
	
	private void submit() {
		submitting = true;
		String s = input.getText().toString();
		// The box allows more than 140 characters, so the text is cut to 140 again before sending.
		if (s.length() > 140)
			s = s.substring(0, 140);
		
		// In canned mode, success is reported directly with a null exception and nothing is sent.
		if (Config.CANNED)
			onTweetSent(null);
		else
			settings.sendTweet(s, this);
	}
	
	@Override
	public void onTweetSent(TwitterException e) {
		// The spinner is hidden on the UI thread because this callback can arrive from the
		// background send.
		runOnUiThread(new Runnable() { public void run() { hideSpinner(); }});
		
		// A null exception means success, and any other value is logged and shown as an error
		// popup.
		if (e == null)
			Popup.popupAndPop(this, "Tweet sent", "Tweet successfully sent.");
		else {
			DLog.e("Error sending tweet", e);
			Popup.popup(this, "Error sending tweet", "An error occurred while sending your tweet.  Please try again later.");
		}
		// Cleared after either outcome, so the user can send again.
		submitting = false;
	}
	
	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_twitter_post;
	}

}
