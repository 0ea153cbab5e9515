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
import com.belravel.nba.mobile.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CLEOnboardingPageActionFactoryTest {

    private Activity activity;
    private CLEOnboardingSettingsChecker checker;
    private boolean done;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        checker = new CLEOnboardingSettingsChecker(activity);
    }

    private void accept(OnboardingPage.PageActionType action) {
        OnboardingPage page = new OnboardingPage();
        page.action = action;
        new CLEOnboardingPageActionFactory().create(page, activity).call(() -> done = true);
        waitFor("the page's action", () -> done);
    }

    @Test
    public void pushPageOptsInWithEachTagsDefault() {
        assertFalse(checker.hasOptedIn(OnboardingPage.PageActionType.PUSH));
        accept(OnboardingPage.PageActionType.PUSH);
        assertTrue(checker.hasOptedIn(OnboardingPage.PageActionType.PUSH));
        assertTrue(BetterC2DMManager.HAS_ACKED);
        SharedPreferences prefs = activity.getSharedPreferences("C2DM Preferences File Name", 0);
        assertTrue(prefs.getBoolean("Pref Has Acked", false));
        assertFalse(BetterC2DMManager.getTagData().isEmpty());
        for (NotificationTag tag : BetterC2DMManager.getTagData()) {
            assertEquals(tag.tag_id, tag.enabled_by_default, prefs.getBoolean(tag.tag_id, !tag.enabled_by_default));
        }
    }

    @Test
    public void microphonePageOnlyMovesOnAndReadsTheListeningPreference() {
        accept(OnboardingPage.PageActionType.MICROPHONE);
        assertFalse(checker.hasOptedIn(OnboardingPage.PageActionType.MICROPHONE));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("lisnr opted in preference", true).commit();
        assertTrue(checker.hasOptedIn(OnboardingPage.PageActionType.MICROPHONE));
        assertFalse(checker.hasOptedIn(OnboardingPage.PageActionType.PUSH));
    }
}
