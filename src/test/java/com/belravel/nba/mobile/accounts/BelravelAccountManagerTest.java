package com.belravel.nba.mobile.accounts;

import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.SSOConfigData.SSOFeatureType;
import com.belravel.nba.mobile.application.sso.AWSCognitoSSoActivity;
import com.belravel.nba.mobile.application.sso.CavsGigyaSSOActivity;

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
    public void featureLandsOnTheSignInPageOfItsKindOfAccount() {
        assertTrue(BelravelAccountManager.isSSOFeature(SSOFeatureType.STH_HUB));
        assertFalse(BelravelAccountManager.isFeatureAuthenticated(SSOFeatureType.STH_HUB));

        Intent hub = BelravelAccountManager.initLandingPage(app, SSOFeatureType.STH_HUB, new YCUrl("yc://feature/STH_HUB?title=Hub"), false);
        assertEquals(AWSCognitoSSoActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("STH_HUB", hub.getStringExtra(AWSCognitoSSoActivity.EXTRA_FEATURE_ID));
        assertEquals("yc://feature/STH_HUB?title=Hub", hub.getStringExtra(AWSCognitoSSoActivity.AWS_COGNITO_SSO_FEATURE_YCURL));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        BelravelAccountManager.initLandingPage(app, SSOFeatureType.SETTINGS, null, true);
        assertEquals(CavsGigyaSSOActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInIsKeptForTheNextStartAndItsFeaturesOnly() {
        assertTrue(BelravelAccountManager.getProfileSegmentObservable("GIGYA").toBlocking().first().isEmpty());
        BelravelAccountManager.authenticateUser(AuthenticationType.GIGYA, null,
                new AccountCredentials(AuthenticationType.GIGYA, "bo.web@example.com", "CavsNation1"));
        waitFor("the sign-in", () -> BelravelAccountManager.isUserAuthenticated);
        String ticket = BelravelAccountManager.getCachedAccessTicket();
        assertNotNull(ticket);

        BelravelAccountManager.init(app);
        SignOnTesting.start();
        assertTrue(BelravelAccountManager.isUserAuthenticated);
        assertEquals(ticket, BelravelAccountManager.getCachedAccessTicket());
        assertEquals("yz-1002", BelravelAccountManager.getYinzId());
        assertTrue(BelravelAccountManager.isFeatureAuthenticated(SSOFeatureType.SETTINGS));
        assertFalse(BelravelAccountManager.isFeatureAuthenticated(SSOFeatureType.STH_HUB));
        assertEquals("Bo", BelravelAccountManager.getProfileSegmentObservable("GIGYA").toBlocking().first().get("first_name").value);
    }
}
