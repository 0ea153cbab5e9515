/*
 * Checks that a GIGYA sign-in lasts into the next start. After authenticating, init runs again on
 * the application, and the manager must still report the user signed in. It must also keep the
 * same cached ticket and the profile's id and first name, and report SETTINGS as authenticated but
 * not STH_HUB.
 */
package com.belravel.nba.mobile.accounts;

import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.SSOConfigData.SSOFeatureType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BelravelAccountManagerTest {

    private Application app;

    @Before
    public void setUp() {
        SignOnTesting.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void signInIsKeptForTheNextStartAndItsFeaturesOnly() {
        // The GIGYA profile segment is empty before sign-in, so the first name checked at the end
        // can only come from this sign-in.
        assertTrue(BelravelAccountManager.getProfileSegmentObservable("GIGYA").toBlocking().first().isEmpty());
        BelravelAccountManager.authenticateUser(AuthenticationType.GIGYA, null,
                new AccountCredentials(AuthenticationType.GIGYA, "bo.web@example.com", "CavsNation1"));
        waitFor("the sign-in", () -> BelravelAccountManager.isUserAuthenticated);
        String ticket = BelravelAccountManager.getCachedAccessTicket();
        assertNotNull(ticket);

        // Running init again stands for the next app start. start follows it and loads the SSO
        // config again if init left none.
        BelravelAccountManager.init(app);
        SignOnTesting.start();
        assertTrue(BelravelAccountManager.isUserAuthenticated);
        assertEquals(ticket, BelravelAccountManager.getCachedAccessTicket());
        assertEquals("yz-1002", BelravelAccountManager.getYinzId());
        // A sign-in grants only some features: SETTINGS must be authenticated while STH_HUB stays
        // unauthenticated.
        assertTrue(BelravelAccountManager.isFeatureAuthenticated(SSOFeatureType.SETTINGS));
        assertFalse(BelravelAccountManager.isFeatureAuthenticated(SSOFeatureType.STH_HUB));
        assertEquals("Bo", BelravelAccountManager.getProfileSegmentObservable("GIGYA").toBlocking().first().get("first_name").value);
    }
}
