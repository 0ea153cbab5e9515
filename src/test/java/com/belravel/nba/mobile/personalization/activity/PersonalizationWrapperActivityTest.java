/*
 * Steps through personalization slides served by SignOnTesting, which is started before each test.
 * open builds the wrapper activity from its own buildIntent, with a personalization id and an
 * optional slide id. title reads the current slide's heading, and next taps the next button and
 * lets pending work run. The tests cover the full three-slide run, a single slide picked by id,
 * back on the first slide, and an unknown id.
 */
package com.belravel.nba.mobile.personalization.activity;

import static com.belravel.nba.mobile.accounts.SignOnTesting.dialogMessage;
import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belravel.nba.mobile.accounts.SignOnTesting;
import com.fenbenor.cavaliers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalizationWrapperActivityTest {

    /**
     * Set by open, which each test calls first; title and next read from this field.
     */
    private PersonalizationWrapperActivity activity;

    @Before
    public void setUp() {
        SignOnTesting.start();
    }

    private void open(String personalizationId, String slideId) {
        activity = Robolectric.buildActivity(PersonalizationWrapperActivity.class,
                PersonalizationWrapperActivity.buildIntent(RuntimeEnvironment.getApplication(), personalizationId, slideId)).setup().get();
        // The condition is already true, so the wait ends at its first check; it only gives the
        // helper its pass over pending work.
        waitFor("the screen", () -> true);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.sso_personalization_title)).getText().toString();
    }

    private void next() {
        activity.findViewById(R.id.sso_personalization_next).performClick();
        waitFor("the next slide", () -> true);
    }

    @Test
    public void slidesOfAPersonalizationFollowOneAnother() {
        open("favorites", null);
        assertEquals("Make the app yours", title());
        next();
        assertEquals("Pick your players", title());
        next();
        assertEquals("Game alerts", title());
        next();
        // After the last of the three slides, next finishes the screen instead of showing another
        // slide.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneSlideAskedForByIdIsShownAlone() {
        // A slide id limits the run to that one slide, so a single next finishes the screen.
        open("favorites", "players");
        assertEquals("Pick your players", title());
        next();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheFirstSlideClosesTheScreen() {
        open("favorites", null);
        // Back is sent through the dispatcher, the same route a system back press takes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("the close", activity::isFinishing);
    }

    @Test
    public void personalizationThatDoesNotExistShowsAnError() {
        open("no-such-personalization", null);
        assertEquals("Content not found, please try again later", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the close", activity::isFinishing);
    }
}
