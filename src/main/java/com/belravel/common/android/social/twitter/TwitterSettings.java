package com.belravel.common.android.social.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenbenor.cavaliers.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The user's Twitter account: the PIN authorization (request token, authorization URL, PIN, access
 * token) and tweets, through twitter4j. The access token and the screen name are kept in shared
 * preferences. Requests run on their own threads; the listeners are called on the UI thread.
 */
public class TwitterSettings {

	public enum AuthState {
		UNAUTHORIZED,
		/** The authorization URL was acquired; the PIN it shows is awaited. */
		AUTHORIZING,
		AUTHORIZED
	}

	public interface TwitterSettingsListener {
		void onAcquiredAuthUrl(String url, TwitterException exception);
		void onAuthorized(TwitterException exception);
	}

	public interface TweetSentListener {
		void onTweetSent(TwitterException exception);
	}

	private static final String PREFS = "Twitter settings";
	private static final String PREF_TOKEN = "access token";
	private static final String PREF_SECRET = "access token secret";
	private static final String PREF_NAME = "screen name";

	private final Activity activity;
	private final SharedPreferences prefs;
	private final String authorizationUrl;
	private final TwitterFactory factory;
	private TwitterSettingsListener listener;
	private Twitter authorizing;
	private RequestToken requestToken;

	public TwitterSettings(Activity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String url = activity.getString(R.string.twitter_api_url);
		authorizationUrl = url + "oauth/authorize?oauth_token=";
		factory = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(activity.getString(R.string.twitter_consumer_key))
				.setOAuthConsumerSecret(activity.getString(R.string.twitter_consumer_secret))
				.setRestBaseURL(url + "1.1/")
				.setOAuthRequestTokenURL(url + "oauth/request_token")
				.setOAuthAccessTokenURL(url + "oauth/access_token")
				.build());
	}

	public boolean isAuthorized() {
		return prefs.contains(PREF_TOKEN);
	}

	public String getUserName() {
		return prefs.getString(PREF_NAME, null);
	}

	public AuthState getAuthState() {
		if (isAuthorized())
			return AuthState.AUTHORIZED;
		return requestToken == null ? AuthState.UNAUTHORIZED : AuthState.AUTHORIZING;
	}

	public void deauthorize() {
		prefs.edit().clear().commit();
		requestToken = null;
	}

	public void setTwitterSettingsListener(TwitterSettingsListener listener) {
		this.listener = listener;
	}

	/**
	 * Gets a request token; the listener gets the URL of the page that shows the PIN, or the error.
	 */
	public void getAuthorizationUrl() {
		new Thread() {
			@Override
			public void run() {
				try {
					Twitter twitter = factory.getInstance();
					RequestToken token = twitter.getOAuthRequestToken("oob");
					authorizing = twitter;
					requestToken = token;
					onUiThread(() -> { if (listener != null) listener.onAcquiredAuthUrl(authorizationUrl + token.getToken(), null); });
				} catch (TwitterException e) {
					onUiThread(() -> { if (listener != null) listener.onAcquiredAuthUrl(null, e); });
				}
			}
		}.start();
	}

	/**
	 * Trades the request token and the PIN for the access token; the listener gets null, or the
	 * error (the PIN may then be typed again).
	 */
	public void authorizeTwitter(final String pin) {
		new Thread() {
			@Override
			public void run() {
				try {
					AccessToken token = authorizing.getOAuthAccessToken(requestToken, pin);
					prefs.edit()
							.putString(PREF_TOKEN, token.getToken())
							.putString(PREF_SECRET, token.getTokenSecret())
							.putString(PREF_NAME, token.getScreenName())
							.commit();
					requestToken = null;
					onUiThread(() -> { if (listener != null) listener.onAuthorized(null); });
				} catch (TwitterException e) {
					onUiThread(() -> { if (listener != null) listener.onAuthorized(e); });
				}
			}
		}.start();
	}

	public void sendTweet(final String text, final TweetSentListener sentListener) {
		new Thread() {
			@Override
			public void run() {
				try {
					factory.getInstance(new AccessToken(prefs.getString(PREF_TOKEN, null), prefs.getString(PREF_SECRET, null)))
							.updateStatus(text);
					onUiThread(() -> sentListener.onTweetSent(null));
				} catch (TwitterException e) {
					onUiThread(() -> sentListener.onTweetSent(e));
				}
			}
		}.start();
	}

	private void onUiThread(Runnable r) {
		activity.runOnUiThread(r);
	}
}
