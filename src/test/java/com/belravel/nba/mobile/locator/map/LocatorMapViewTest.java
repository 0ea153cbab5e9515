package com.belravel.nba.mobile.locator.map;

import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.belravel.nba.mobile.locator.LocatorActivity;
import com.belravel.nba.mobile.locator.data.Amenity;
import com.belravel.nba.mobile.locator.data.Levels;
import com.belravel.nba.mobile.locator.data.Location;
import com.belravel.nba.mobile.locator.map.data.TilingMapData;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocatorMapViewTest {

    @Test
    public void pagesZoomsAndSnapsToAPlaceShowingTheLevelsPlaces() {
        LocatorActivity locator = Robolectric.buildActivity(LocatorActivity.class).setup().get();
        LocatorMapView map = new LocatorMapView(locator);
        map.setParentActivity(locator);
        locator.setContentView(map);
        map.setTilingData(new TilingMapData(3, 2));
        map.setLevelData(new Levels("Main Concourse", "Club Level", "Upper Concourse"));
        Amenity food = new Amenity();
        Location grill = new Location("Baseline Grill", 1);
        Location pizza = new Location("Pizza", 3);
        food.add(grill);
        food.add(pizza);
        Amenity restrooms = new Amenity();
        restrooms.add(new Location("Restroom 2", 2));
        map.setAmenities(new ArrayList<>(List.of(food, restrooms)));
        shadowOf(Looper.getMainLooper()).idle();
        View mapText = map.findViewById(R.id.locator_map_view_map);
        assertEquals(List.of("Main Concourse", "\u25CF\u25CB\u25CB"), texts(map.findViewById(R.id.locator_map_view_level_selecter)).subList(1, 3));
        assertEquals("Map 1, level 1: 1 places", texts(mapText).get(0));

        // previous from the first map goes round to the last
        map.findViewById(R.id.locator_level_selecter_prev).performClick();
        map.findViewById(R.id.locator_level_selecter_next).performClick();  // ignored while the map reloads
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Map 3, level 1: 1 places", texts(mapText).get(0));

        map.findViewById(R.id.locator_map_view_button_zoom_in).performClick();
        assertTrue(locator.findViewById(R.id.yinz_menu_activity_spinner).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(locator.findViewById(R.id.yinz_menu_activity_spinner).isShown());
        assertFalse(map.findViewById(R.id.locator_map_view_button_zoom_in).isEnabled());
        assertTrue(map.findViewById(R.id.locator_map_view_button_zoom_out).isEnabled());

        map.snapTo(food, grill);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Map 1, level 2: 1 places, Baseline Grill", texts(mapText).get(0));
        assertEquals("Main Concourse", texts(map.findViewById(R.id.locator_level_selecter_name)).get(0));
    }
}
