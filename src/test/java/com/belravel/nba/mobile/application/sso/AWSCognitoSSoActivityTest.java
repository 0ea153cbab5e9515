/*
 * Drives the Cognito sign-in screen, with the sign-on test setup started before each test.
 * signInAs taps login, checks that the hosted page was started for a result with the configured
 * URL, and answers it with a redirect whose code parameter carries the test's user name. The first
 * two tests then wait for the screen to finish or for the error dialog, and check the account
 * manager's state. The third opens the screen embedded and checks its skip button.
 */
package com.belravel.nba.mobile.application.sso;

import static com.belravel.nba.mobile.accounts.SignOnTesting.dialogMessage;
import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.SignOnTesting;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.fenbenor.cavaliers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AWSCognitoSSoActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one begins from the state SignOnTesting.start sets up.
        SignOnTesting.start();
    }

    /** Signs in on the hosted page (the test plays the browser, whose redirect names the user) and returns the screen. */
    private AWSCognitoSSoActivity signInAs(String user) {
        AWSCognitoSSoActivity activity = Robolectric.buildActivity(AWSCognitoSSoActivity.class).setup().get();
        activity.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult below finds the pending request by this intent, so the result is delivered
        // under the request code asserted here.
        assertEquals(49281, page.requestCode);
        assertEquals(activity.getString(R.string.cognito_hosted_ui_url), page.intent.getDataString());
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("cavaliers://signin?code=" + user)));
        return activity;
    }

    @Test
    public void cognitoUserSignsInWithTheTokenOfTheSignInService() {
        AWSCognitoSSoActivity activity = signInAs("annfan");
        // Sign-in completes asynchronously, so the test polls until the screen is finishing.
        waitFor("the sign-in", activity::isFinishing);
        // A successful sign-in finishes with this asserted result code and marks the STH_HUB
        // feature authenticated.
        assertEquals(333, shadowOf(activity).getResultCode());
        assertTrue(BelravelAccountManager.isFeatureAuthenticated(SSOConfigData.SSOFeatureType.STH_HUB));
        // toBlocking().first() blocks until the AWSCOGNITO profile segment emits, so the profile
        // is read after it has been stored.
        ProfileData profile = BelravelAccountManager.getProfileSegmentObservable("AWSCOGNITO").toBlocking().first();
        assertEquals("Ann", profile.get("first_name").value);
    }

    @Test
    public void cognitoUserWithoutAnAccountIsTold() {
        AWSCognitoSSoActivity activity = signInAs("stranger");
        waitFor("the refusal", () -> dialogMessage() != null);
        assertEquals("No account is linked with this sign-in.", dialogMessage());
        // A refused sign-in keeps the screen open and leaves no user authenticated.
        assertFalse(activity.isFinishing());
        assertFalse(BelravelAccountManager.isUserAuthenticated);
    }

    @Test
    public void embeddedPageCanBeSkipped() {
        // The embed extra is what the test relies on to make the skip button visible.
        Intent intent = new Intent().putExtra(AWSCognitoSSoActivity.EXTRA_IS_EMBED, true);
        AWSCognitoSSoActivity activity = Robolectric.buildActivity(AWSCognitoSSoActivity.class, intent).setup().get();
        // The skip button's id comes from the com.belravel.galrotro R class, not from the app's
        // own R.
        View skip = activity.findViewById(com.belravel.galrotro.R.id.skip_button);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // Skipping finishes the screen at once with this asserted result code, without any
        // sign-in.
        assertEquals(9586, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
