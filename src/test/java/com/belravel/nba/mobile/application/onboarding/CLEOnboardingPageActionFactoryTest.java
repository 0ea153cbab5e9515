/*
 * Checks what each onboarding page's action does once accepted. accept builds a page with the
 * given action, gets its callable from CLEOnboardingPageActionFactory and waits until the
 * completion callback sets done. CLEOnboardingSettingsChecker then reads back whether the user
 * counts as opted in. The push tests inspect the C2DM preferences file and the registrations
 * PushServer recorded. The microphone test writes the listening preference itself.
 */
package com.belravel.nba.mobile.application.onboarding;

import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.c2dm.NotificationTag;
import com.belravel.nba.mobile.c2dm.NotificationTags;
import com.belravel.nba.mobile.home.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.PushServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CLEOnboardingPageActionFactoryTest {

    private Activity activity;
    private CLEOnboardingSettingsChecker checker;
    /**
     * Set only by the completion callback passed to the page's action; waitFor polls it.
     */
    private boolean done;

    @Before
    public void setUp() {
        StubServer.start();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        checker = new CLEOnboardingSettingsChecker(activity);
    }

    private void accept(OnboardingPage.PageActionType action) {
        OnboardingPage page = new OnboardingPage();
        page.action = action;
        // The failure test also gets past this wait, so the callback fires whether registration
        // succeeds or fails.
        new CLEOnboardingPageActionFactory().create(page, activity).call(() -> done = true);
        waitFor("the page's action", () -> done);
    }

    @Test
    public void pushPageRegistersAtThePushServerWithEachTagsDefault() {
        assertFalse(checker.hasOptedIn(OnboardingPage.PageActionType.PUSH));
        accept(OnboardingPage.PageActionType.PUSH);
        assertTrue(checker.hasOptedIn(OnboardingPage.PageActionType.PUSH));
        assertTrue(BetterC2DMManager.HAS_ACKED);
        SharedPreferences prefs = activity.getSharedPreferences("C2DM Preferences File Name", 0);
        assertTrue(prefs.getBoolean("Pref Has Acked", false));
        // The registration id saved in preferences is the key under which PushServer recorded this
        // registration.
        JsonObject registration = PushServer.REGISTRATIONS.get(prefs.getString("Pref Registration Id", null));
        assertEquals("NBA_CLE", registration.get("app").getAsString());
        NotificationTags tags = BetterC2DMManager.getTagData();
        // The tags can arrive after the registration, so the test waits until the server has one
        // entry per tag.
        waitFor("the tags at the push server", () -> registration.getAsJsonObject("tags").size() == tags.size());
        assertFalse(tags.isEmpty());
        for (NotificationTag tag : tags) {
            // Each tag's value at the server must equal its enabled_by_default; the tag id is the
            // failure message.
            assertEquals(tag.tag_id, tag.enabled_by_default, registration.getAsJsonObject("tags").get(tag.tag_id).getAsBoolean());
        }
    }

    @Test
    public void pushPageReportsTheErrorWithThePushServerDown() {
        // Pointing the client at port 1 on localhost makes the registration request fail.
        ReflectionHelpers.setStaticField(BetterC2DMManager.class, "serverUrl", "http://localhost:1/push/");
        accept(OnboardingPage.PageActionType.PUSH);
        assertEquals("Push Registration Failed At This Time, Please Try Again Later", ShadowToast.getTextOfLatestToast());
        assertFalse(checker.hasOptedIn(OnboardingPage.PageActionType.PUSH));
        // After the failure the acked flag is still stored, but the push opt-in is not.
        assertTrue(activity.getSharedPreferences("C2DM Preferences File Name", 0).getBoolean("Pref Has Acked", false));
    }

    @Test
    public void microphonePageOnlyMovesOnAndReadsTheListeningPreference() {
        // The microphone action only completes. Opt-in stays false until the listening preference
        // is set by hand.
        accept(OnboardingPage.PageActionType.MICROPHONE);
        assertFalse(checker.hasOptedIn(OnboardingPage.PageActionType.MICROPHONE));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("lisnr opted in preference", true).commit();
        assertTrue(checker.hasOptedIn(OnboardingPage.PageActionType.MICROPHONE));
        // Setting the listening preference leaves the push opt-in unchanged.
        assertFalse(checker.hasOptedIn(OnboardingPage.PageActionType.PUSH));
    }
}
