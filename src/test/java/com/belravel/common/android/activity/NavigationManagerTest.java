/*
 * Checks with Robolectric that NavigationManager tracks the activities built in a test and works
 * from the top down. A pop finishes only the newest screen. Replacing the top screen finishes it
 * and starts the given intent in its place.
 */
package com.belravel.common.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.qr.QrActivity;
import com.belravel.nba.mobile.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationManagerTest {

    @Test
    public void popFinishesOnlyTheTopScreenAndReplaceStartsInItsPlace() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity web = Robolectric.buildActivity(WebActivity.class).setup().get();

        // web was built after home, so it is the top and is the only one finished.
        NavigationManager.popActivity();
        assertTrue(web.isFinishing());
        assertFalse(home.isFinishing());

        // a finishing screen is not popped again: the next pop reaches the one below it
        Activity qr = Robolectric.buildActivity(QrActivity.class).setup().get();
        // qr is the newest screen, so it is finished and the Web intent is started from it.
        NavigationManager.replaceTopActivity(qr, new Intent(qr, WebActivity.class));
        assertTrue(qr.isFinishing());
        assertEquals(WebActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        NavigationManager.popActivity();
        assertTrue(home.isFinishing());
    }
}
