/*
 * Follows a check-in from the first tap to the saved record. A simulated GPS fix is set, and a
 * first tap is refused because no check-in service is linked. Foursquare is then linked by trading
 * a sign-in code for a token. A second tap opens the places list, a place is picked, and the
 * returned check-in screen must find the game id and place in shared preferences. The After method
 * sets the static Config.BEST_LAT and BEST_LONG back to 0 for later tests.
 */
package com.belravel.nba.mobile.checkin;

import static com.belravel.nba.mobile.social.SocialTests.confirm;
import static com.belravel.nba.mobile.social.SocialTests.get;
import static com.belravel.nba.mobile.social.SocialTests.newCheckinServices;
import static com.belravel.nba.mobile.social.SocialTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ListView;

import com.belravel.nba.mobile.checkin.data.Location;
import com.belravel.nba.mobile.settings.social.SocialSettingsActivity;
import com.belravel.nba.mobile.social.checkin.CheckinServicesManager;
import com.belravel.nba.mobile.util.config.Config;
import com.fenbenor.cavaliers.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.atomic.AtomicReference;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationsActivityTest {

    @After
    public void forgetTheLocation() {
        // The best-known location lives in static fields that outlive a single test, so it is set
        // back to 0, 0 here.
        Config.BEST_LAT = 0;
        Config.BEST_LONG = 0;
    }

    @Test
    public void checksInAtAPlaceNearTheGameThroughTheLinkedService() throws Exception {
        StubServer.start();
        newCheckinServices();
        Application app = RuntimeEnvironment.getApplication();
        // the device's location (nothing known before: the best known location is 0, 0)
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The GPS provider is enabled before the fix is simulated, so the fix is delivered through
        // it.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.4966);
        here.setLongitude(-81.6880);
        here.setTime(System.currentTimeMillis());
        device.simulateLocation(here);

        CheckInActivity checkin = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        // until polls until the button exists and returns it, so the click happens only once the
        // screen has built it.
        until(() -> checkin.<android.view.View>findViewById(R.id.checkin_current_button)).performClick();
        // With no service linked the tap gets a Not authorized confirmation, which leads on to the
        // social settings screen.
        confirm("Not authorized");
        assertEquals(SocialSettingsActivity.class.getName(), shadowOf(checkin).getNextStartedActivity().getComponent().getClassName());

        // Foursquare linked: its sign-in page hands out a code, which the service trades for a token
        String code = Uri.parse(get(app.getString(R.string.foursquare_api_url) + "oauth2/authenticate?redirect_uri=x")).getQueryParameter("code");
        AtomicReference<Boolean> linked = new AtomicReference<>();
        // The assertion right after needs the listener to have run before this call returns;
        // otherwise the reference would still hold null.
        CheckinServicesManager.getInstance(app).authorizeFoursquareSync(app, code, new CheckinServicesManager.ServiceAuthorizationListener() {
            public void onServiceAuthorized(boolean ok, CheckinServicesManager.CheckinServiceSelection s, boolean popup) { linked.set(ok); }
            public void onServiceDeauthorized(CheckinServicesManager.CheckinServiceSelection s) { }
        });
        assertTrue(linked.get());

        checkin.findViewById(R.id.checkin_current_button).performClick();
        // Polls until the second tap has started an activity, whose intent then builds the places
        // screen.
        Intent intent = until(() -> shadowOf(checkin).getNextStartedActivity());
        LocationsActivity locations = Robolectric.buildActivity(LocationsActivity.class, intent).setup().get();
        ListView list = locations.findViewById(R.id.locations_list);
        until(() -> list.getAdapter());
        // The server lists three places in this order, with Rocket Arena first and Public Square
        // last.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Rocket Arena", ((Location) list.getAdapter().getItem(0)).name);
        assertEquals("Public Square", ((Location) list.getAdapter().getItem(2)).name);

        // Picking item 0 checks in at Rocket Arena and starts the check-in screen again with the
        // result.
        shadowOf(list).performItemClick(0);
        Intent back = until(() -> shadowOf(locations).getNextStartedActivity());
        CheckInActivity checkedIn = Robolectric.buildActivity(CheckInActivity.class, back).setup().get();
        SharedPreferences prefs = app.getSharedPreferences(CheckInActivity.PREFS_FILE_NAME, 0);
        // The saved ids and locations hold only the new check-in: game 0022400561 at Rocket Arena.
        assertEquals("0022400561", prefs.getString(CheckInActivity.PREF_CHECKIN_IDS, null));
        assertEquals("Rocket Arena", prefs.getString(CheckInActivity.PREF_LOCATIONS, null));
        until(() -> checkedIn.<android.view.View>findViewById(R.id.checkin_current_button));
    }
}
