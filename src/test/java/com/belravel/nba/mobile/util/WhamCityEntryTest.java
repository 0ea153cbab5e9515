package com.belravel.nba.mobile.util;

import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.lib.WhamController;
import com.sellelor.lib.activity.WhamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhamCityEntryTest {

    /** What LoadingSubMenuActivity's WHAM_CITY entry does (that class joins the build last). */
    @Test
    public void theLightShowOpensWithTheSongItIsGiven() {
        Activity c = Robolectric.buildActivity(Activity.class).setup().get();
        WhamController mController = WhamController.getInstance(c);
        mController.addSong(1, WhamController.SongLocation.ASSETS, "scores/songs/trueThrushRadio.js");
        mController.setDemoSongNumber(1);
        c.startActivity(new Intent(c, WhamActivity.class));

        Intent started = shadowOf(c).getNextStartedActivity();
        WhamActivity show = Robolectric.buildActivity(WhamActivity.class, started).setup().get();
        assertEquals(List.of("Song 1: scores/songs/trueThrushRadio.js (ASSETS)"), texts(show.getWindow().getDecorView().findViewById(android.R.id.content)));
    }
}
