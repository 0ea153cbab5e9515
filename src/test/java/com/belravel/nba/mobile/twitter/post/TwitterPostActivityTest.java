/*
 * Covers tweet posting against StubServer. The first test authorizes a TwitterSettings account
 * directly, with a listener that records the authorization URL and the outcome. It then composes,
 * sends and confirms a tweet, and sends an empty one that must fail. compose builds the activity
 * from prefix, hashtag and append-hashtag extras, and send taps the first child of the title bar's
 * right area. Without an account, the activity offers the Twitter settings instead.
 */
package com.belravel.nba.mobile.twitter.post;

import static com.belravel.nba.mobile.social.SocialTests.confirm;
import static com.belravel.nba.mobile.social.SocialTests.popup;
import static com.belravel.nba.mobile.social.SocialTests.twitterPin;
import static com.belravel.nba.mobile.social.SocialTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.social.twitter.TwitterSettings;
import com.belravel.nba.mobile.settings.social.TwitterSettingsActivity;
import com.fenbenor.cavaliers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.StubServer;
import twitter4j.TwitterException;

@RunWith(RobolectricTestRunner.class)
public class TwitterPostActivityTest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    private TwitterPostActivity compose() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterPostActivity.class)
                .putExtra(TwitterPostActivity.EXTRA_PREFIX, "At the game tonight")
                .putExtra(TwitterPostActivity.EXTRA_HASHTAGS, "#GoCavs")
                .putExtra(TwitterPostActivity.EXTRA_APPEND_HASHTAG, true);
        return Robolectric.buildActivity(TwitterPostActivity.class, intent).setup().get();
    }

    private void send(TwitterPostActivity post) {
        ((ViewGroup) post.findViewById(R.id.titlebar_right)).getChildAt(0).performClick();
    }

    @Test
    public void postsAStatusAndTheServiceRefusesAnEmptyOne() throws Exception {
        // A bare activity serves only as the Context that TwitterSettings needs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TwitterSettings account = new TwitterSettings(host);
        AtomicReference<String> url = new AtomicReference<>();
        AtomicReference<Boolean> authorized = new AtomicReference<>();
        account.setTwitterSettingsListener(new TwitterSettings.TwitterSettingsListener() {
            public void onAcquiredAuthUrl(String u, TwitterException e) { url.set(u); }
            // Records true only when no exception came back. Because until treats false as not
            // ready, a failed authorization runs into the timeout rather than returning.
            public void onAuthorized(TwitterException e) { authorized.set(e == null); }
        });
        account.getAuthorizationUrl();
        // until waits for the URL callback, and twitterPin reads the PIN from that page before
        // authorizing with it.
        account.authorizeTwitter(twitterPin(until(url::get)));
        until(authorized::get);

        TwitterPostActivity post = compose();
        // The text is the prefix, two spaces and the hashtag: 19 + 2 + 7 = 28 characters.
        assertEquals("At the game tonight  #GoCavs", ((EditText) post.findViewById(R.id.twitter_post_input)).getText().toString());
        // 140 − 28 = 112 characters left.
        assertEquals("112", ((TextView) post.findViewById(R.id.twitter_post_chars_left)).getText().toString());
        send(post);
        confirm("Tweet sent");
        // A confirmed send closes the compose screen.
        assertTrue(post.isFinishing());

        // A fresh compose screen, whose text is then emptied.
        post = compose();
        ((EditText) post.findViewById(R.id.twitter_post_input)).setText("");
        send(post);
        popup("Error sending tweet");
        // A failed send keeps the screen open.
        assertFalse(post.isFinishing());
    }

    @Test
    public void offersTheTwitterSettingsWithoutAnAccount() {
        TwitterPostActivity post = compose();
        // Each test runs in a fresh environment, so no account exists here, and the screen opens
        // with a "Not authorized" popup; confirming it starts the settings screen.
        confirm("Not authorized");
        Intent settings = shadowOf(post).getNextStartedActivity();
        assertEquals(TwitterSettingsActivity.class.getName(), settings.getComponent().getClassName());
    }
}
