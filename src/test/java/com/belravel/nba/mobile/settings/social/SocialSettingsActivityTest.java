/*
 * Drives each social account link on the settings screen against StubServer, using the SocialTests
 * helpers. until polls the main looper for a value, popup waits for a dialog with a given title,
 * and confirm taps that dialog's positive button. Setup clears the process-wide check-in manager
 * and the Facebook session, turns check-ins on and builds HomeActivity first so the reward
 * services start. Only then is the settings screen built. Each test links one service through its
 * screen or popup, checks the labels, then unlinks it.
 */
package com.belravel.nba.mobile.settings.social;

import static com.belravel.nba.mobile.social.SocialTests.confirm;
import static com.belravel.nba.mobile.social.SocialTests.get;
import static com.belravel.nba.mobile.social.SocialTests.newCheckinServices;
import static com.belravel.nba.mobile.social.SocialTests.message;
import static com.belravel.nba.mobile.social.SocialTests.popup;
import static com.belravel.nba.mobile.social.SocialTests.twitterPin;
import static com.belravel.nba.mobile.social.SocialTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.rewards.FanScoreRewardsManager;
import com.belravel.nba.mobile.rewards.Row27Manager;
import com.belravel.nba.mobile.social.checkin.CheckinLoginActivity;
import com.facebook.Session;
import com.fenbenor.cavaliers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SocialSettingsActivityTest {

    /**
     * The controller is kept so a test can pause and resume the settings screen around another
     * activity.
     */
    private ActivityController<SocialSettingsActivity> controller;
    private SocialSettingsActivity settings;

    @Before
    public void openSocialSettings() throws Exception {
        StubServer.start();
        // process-wide state that earlier tests leave
        newCheckinServices();
        // Clears any Facebook session an earlier test left active, so every test starts with "None
        // authorized".
        Session.setActiveSession(null);
        // A static switch; check-ins are turned on so the check-in section is available to the
        // Foursquare test.
        HomeActivity.CHECKINS_ENABLED = true;
        // the home screen starts the integrations, the reward services among them
        Robolectric.buildActivity(HomeActivity.class).setup();
        controller = Robolectric.buildActivity(SocialSettingsActivity.class).setup();
        settings = controller.get();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
    }

    @Test
    public void linksAndUnlinksTwitterWithThePinItsPageShows() throws Exception {
        assertEquals("None authorized", text(R.id.social_settings_account_twitter));
        click(R.id.social_settings_button_twitter);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Paused while the Twitter screen is in front and resumed only after it finishes; the
        // account label is checked after the resume.
        controller.pause();
        TwitterSettingsActivity twitter = Robolectric.buildActivity(TwitterSettingsActivity.class, intent).setup().get();
        // The Twitter screen opens the authorization page asynchronously, so until waits for the
        // started Intent and reads its URL extra.
        String url = until(() -> shadowOf(twitter).getNextStartedActivity()).getStringExtra("Web activity extra url");
        assertTrue(url, url.startsWith("https://"));
        // twitterPin fetches the page over plain http and extracts the digits inside the element
        // with id "pin".
        String pin = twitterPin(url);

        EditText input = twitter.findViewById(R.id.twitter_settings_input);
        // Prefixing "1" gives a PIN the service rejects, so the first attempt must raise the error
        // popup.
        input.setText("1" + pin);
        twitter.findViewById(R.id.twitter_settings_button_auth).performClick();
        popup("Error authorizing");
        input.setText(pin);
        twitter.findViewById(R.id.twitter_settings_button_auth).performClick();
        until(twitter::isFinishing);
        controller.resume();
        assertEquals("cavsfan", text(R.id.social_settings_account_twitter));
        assertEquals("Change account", text(R.id.social_settings_button_twitter_text));

        click(R.id.social_settings_button_twitter);
        // Unlinking asks for confirmation in a popup titled "Unlink Account".
        confirm("Unlink Account");
        assertEquals("None authorized", text(R.id.social_settings_account_twitter));
    }

    @Test
    public void linksAndUnlinksFacebookAndItsPlaces() {
        TextView login = settings.findViewById(R.id.social_settings_button_facebook);
        login.performClick();
        // Login completes off the UI thread, so until polls until the account label shows the
        // name.
        until(() -> text(R.id.social_settings_account_facebook).equals("Cavs Fan"));
        assertEquals("Log out", login.getText().toString());

        click(R.id.social_settings_button_places);
        popup("Facebook Success");
        assertEquals("Unlink Account", text(R.id.social_settings_button_places_text));
        click(R.id.social_settings_button_places);
        // Unlinking Places needs no confirmation here, unlike the Twitter unlink.
        until(() -> text(R.id.social_settings_button_places_text).equals("Use Facebook"));

        login.performClick();
        until(() -> text(R.id.social_settings_account_facebook).equals("None authorized"));
        assertEquals("Log in", login.getText().toString());
    }

    @Test
    public void facebookPlacesShowsTheLinkedAccountsName() {
        settings.findViewById(R.id.social_settings_button_facebook).performClick();
        until(() -> text(R.id.social_settings_account_facebook).equals("Cavs Fan"));
        click(R.id.social_settings_button_places);
        popup("Facebook Success");
        assertEquals("Cavs Fan", text(R.id.social_settings_account_places));
    }

    @Test
    public void linksAndUnlinksFoursquareThroughItsSignInPage() throws Exception {
        assertEquals("CHECK-INS (CHOOSE ONE)", text(R.id.social_settings_checkin_header));
        click(R.id.social_settings_button_foursquare);
        // The sign-in page is started for a result, and until waits for that request to appear.
        ShadowActivity.IntentForResult request = until(() -> shadowOf(settings).getNextStartedActivityForResult());
        CheckinLoginActivity page = Robolectric.buildActivity(CheckinLoginActivity.class, request.intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // get does not follow redirects: for a 302 it returns the Location address, which is then
        // handed to the WebView client as the next navigation.
        String redirect = get(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // Handling that redirect ends the sign-in page, which must leave a result code and Intent
        // behind.
        assertTrue(page.isFinishing());
        // Delivers the page's result to the settings screen as a reply to its original request.
        shadowOf(settings).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        popup("Foursquare Success");
        assertEquals("Cavs Fan", text(R.id.social_settings_account_foursquare));
        assertEquals("Unlink Account", text(R.id.social_settings_button_foursquare_text));
        click(R.id.social_settings_button_foursquare);
        confirm("Unlink Account");
        assertEquals("None authorized", text(R.id.social_settings_account_foursquare));
    }

    @Test
    public void linksAndUnlinksRow27ByEmail() {
        assertEquals("ROW 27", text(R.id.row_27_header));
        ((EditText) settings.findViewById(R.id.row_27_email)).setText("fan@example.com");
        click(R.id.social_settings_button_row_27);
        popup("Account Linked");
        until(() -> text(R.id.social_settings_button_row_27_text).equals("Unlink Account"));

        click(R.id.social_settings_button_row_27);
        confirm("Unlink Account");
        assertEquals("Link Account", text(R.id.social_settings_button_row_27_text));
        // Unlinking also clears the stored Row 27 user id.
        assertNull(Row27Manager.getUserId());
    }

    @Test
    public void linksAFanScoreAccountOnlyForAKnownEmail() {
        EditText email = settings.findViewById(R.id.social_settings_fanscore_email);
        // This address has no "@", so it is refused before any account lookup.
        email.setText("fan at example.com");
        click(R.id.button_fanscore);
        popup("Invalid Email Address");

        // A well-formed address that the server has no account for.
        email.setText("nobody@example.com");
        click(R.id.button_fanscore);
        popup("Account Not Found");
        assertNull(FanScoreRewardsManager.getUserId());
        // The button still reads "Link Account" after a failed lookup.
        assertEquals("Link Account", text(R.id.button_fanscore));

        email.setText("fan@example.com");
        click(R.id.button_fanscore);
        assertEquals("Thanks, you've successfully checked in to the Cavaliers App!", message(popup("FANSCORE Success")));
        until(() -> text(R.id.button_fanscore).equals("Unlink Account"));
        // Running init again before reading the id checks that the link survives a fresh
        // initialisation.
        FanScoreRewardsManager.init(RuntimeEnvironment.getApplication());
        assertEquals("fan@example.com", FanScoreRewardsManager.getUserId());
    }
}
