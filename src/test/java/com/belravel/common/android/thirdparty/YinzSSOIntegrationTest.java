/*
 * Signs in with GIGYA credentials against the sign-on server the tests start. It then checks that
 * a YinzSSOIntegration registered as a listener receives the signed-in profile's email, names and
 * phone number.
 */
package com.belravel.common.android.thirdparty;

import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static org.junit.Assert.assertEquals;

import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.SignOnTesting;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YinzSSOIntegrationTest {

    @Test
    public void integrationGetsTheProfileOfTheSignIn() {
        SignOnTesting.start();
        YinzSSOIntegrationManager.init();
        YinzSSOIntegration integration = new YinzSSOIntegration();
        // The listener is registered before sign-in starts, so the result can reach it.
        YinzSSOIntegrationManager.getInstance().addListener(integration);

        BelravelAccountManager.authenticateUser(AuthenticationType.GIGYA, null,
                new AccountCredentials(AuthenticationType.GIGYA, "ann.fan@example.com", "WineAndGold16"));
        // waitFor runs the main looper, where answers are delivered, until profileMap is set. The
        // field checks only run after that.
        waitFor("the profile", () -> integration.profileMap != null);
        assertEquals("ann.fan@example.com", integration.email);
        assertEquals("Ann", integration.firstName);
        assertEquals("Fan", integration.lastName);
        assertEquals("216-555-0101", integration.phoneNumber);
    }
}
