/*
 * Checks that the package's launch intent resolves to HomeActivity, then starts it through that
 * intent against the stub server and follows its startup: the title, the checkin loaded from a
 * feed, and the side menu. CHECKINS_ENABLED is a static flag that the test clears first and
 * expects the home screen to set again once its checkin arrives. The menu state is judged by
 * z-order: whichever of the frame, menu and shield is the last child of their shared parent is
 * drawn on top.
 */
package com.belravel.nba.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.loading.Feed;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherShowsHomeWhichLoadsItsFeedsCheckinAndItsSideMenuOpensAndCloses() throws Exception {
        StubServer.start();
        // The flag is cleared first so the later assert shows that HomeActivity set it itself, not
        // that another test left it set.
        HomeActivity.CHECKINS_ENABLED = false;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loads the class named by the launch intent's component, so a manifest whose launcher is
        // a different activity fails at this point.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertSame(HomeActivity.class, launcher);

        HomeActivity home = (HomeActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals("Cavaliers", ((TextView) home.findViewById(R.id.titlebar_title)).getText().toString());
        // availableCheckin is filled in asynchronously after the feed loads, so the test waits for
        // it.
        Feed.await(() -> home.availableCheckin != null);
        assertTrue(HomeActivity.CHECKINS_ENABLED);
        assertEquals("0022400561", home.availableCheckin.id);
        assertEquals("Pistons vs. Cavaliers", home.availableCheckin.event);
        assertTrue(home.availableCheckin.available);

        ViewGroup menu = home.findViewById(R.id.yinz_menu_activity_side_menu);
        assertEquals("Features", ((TextView) menu.getChildAt(0)).getText().toString());
        ViewGroup root = (ViewGroup) menu.getParent();
        View frame = home.findViewById(R.id.yinz_menu_activity_frame);
        // While the menu is closed, the content frame is the topmost child of the root.
        assertSame(frame, root.getChildAt(root.getChildCount() - 1));

        home.findViewById(R.id.titlebar_left_button).performClick();
        // Idling the main looper for a second runs the delayed steps of opening the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View shield = home.findViewById(R.id.yinz_menu_activity_shield);
        // While the menu is open, the shield is on top with the menu just below it, so a tap
        // outside the menu lands on the shield.
        assertSame(shield, root.getChildAt(root.getChildCount() - 1));
        assertSame(menu, root.getChildAt(root.getChildCount() - 2));

        // Tapping the shield closes the menu and brings the frame back to the top.
        shield.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(frame, root.getChildAt(root.getChildCount() - 1));
    }
}
