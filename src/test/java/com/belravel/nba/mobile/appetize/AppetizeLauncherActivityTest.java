/*
 * Opens the ordering launcher with a simulated GPS fix and checks both outcomes. At one point the
 * launcher sets the in-venue flag, sets the ordering preferences and hands off to VenueActivity
 * with the venue id in the intent. At another point it stays open and shows an overlay that says
 * ordering is unavailable.
 */
package com.belravel.nba.mobile.appetize;

import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static com.belravel.nba.mobile.VenueTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.belravel.common.android.util.config.BaseConfig;
import com.fenbenor.cavaliers.R;
import com.valberen.android.Preferences;
import com.valberen.android.VenueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppetizeLauncherActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The GPS provider is enabled and the location is set before the activity is built, so a fix
     * already exists when the launcher starts. StubServer.start runs first so the launcher's
     * requests get answers.
     */
    private AppetizeLauncherActivity openAt(double lat, double lng) throws Exception {
        StubServer.start();
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        locations.simulateLocation(here);
        return Robolectric.buildActivity(AppetizeLauncherActivity.class, new Intent(context, AppetizeLauncherActivity.class)).setup().get();
    }

    @Test
    public void inTheVenueOpensTheOrderingVenue() throws Exception {
        AppetizeLauncherActivity launcher = openAt(41.4968, -81.6880);
        // waitFor runs the main looper until the launcher finishes, which is how the hand-off to
        // the venue screen shows.
        waitFor(launcher::isFinishing);
        assertTrue(BaseConfig.inVenue());
        assertEquals("local", Preferences.API_KEY);
        assertEquals(Preferences.MerchListPresentation.MerchListPresentationCategorized, Preferences.merchListPresentation);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The venue id travels in the "whatever" extra, so a renamed key breaks this check.
        assertEquals(1510, started.getIntExtra("whatever", 0));
        VenueActivity venue = Robolectric.buildActivity(VenueActivity.class, started).setup().get();
        // Building VenueActivity from the started intent shows the id reached it, since its only
        // visible text is "Venue 1510".
        assertEquals(List.of("Venue 1510"), texts(venue.findViewById(android.R.id.content)));
    }

    @Test
    public void outsideTheVenueSaysItIsUnavailable() throws Exception {
        // These coordinates are expected to fall outside the venue, unlike those of the first
        // test.
        AppetizeLauncherActivity launcher = openAt(41.5054, -81.6996);
        View overlay = launcher.findViewById(R.id.yinz_menu_activity_overlay);
        // Outside the venue the launcher stays open, so the wait is for the overlay to be shown
        // rather than for the launcher to finish.
        waitFor(overlay::isShown);
        assertFalse(BaseConfig.inVenue());
        assertFalse(launcher.isFinishing());
        assertEquals("Eat/Shop is currently unavailable.", texts(overlay).get(0));
        // No activity was started, so nothing was handed off.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
