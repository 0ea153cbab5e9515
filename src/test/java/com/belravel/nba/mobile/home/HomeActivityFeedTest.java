package com.belravel.nba.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.loading.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityFeedTest {

    @Test
    public void launcherLoadsTheHomeFeedAndItsCheckinEnablesCheckins() throws Exception {
        StubServer.start();
        HomeActivity.CHECKINS_ENABLED = false;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        Feed.await(() -> home.availableCheckin != null);
        assertTrue(HomeActivity.CHECKINS_ENABLED);
        assertEquals("0022400561", home.availableCheckin.id);
        assertEquals("Pistons vs. Cavaliers", home.availableCheckin.event);
        assertTrue(home.availableCheckin.available);
    }
}
