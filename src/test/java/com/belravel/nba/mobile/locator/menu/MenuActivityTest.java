package com.belravel.nba.mobile.locator.menu;

import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private MenuActivity open(boolean fromMap, ArrayList<String> beverages) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra(MenuActivity.EXTRA_NAME, "Baseline Grill")
                .putExtra(MenuActivity.EXTRA_SECTION, "Section 112")
                .putExtra(MenuActivity.EXTRA_FOOD, new ArrayList<>(List.of("Burger", "Fries", "Pretzel")))
                .putExtra(MenuActivity.EXTRA_BEVERAGES, beverages)
                .putExtra(MenuActivity.EXTRA_FROM_MAP, fromMap);
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheStandsMenuAndGoesBackToTheMap() {
        MenuActivity menu = open(false, new ArrayList<>(List.of("Lemonade")));
        assertEquals(List.of("Baseline Grill", "Section 112", "Food", "Burger, Fries, Pretzel", "Beverages", "Lemonade", "Back to Map"),
                texts((View) menu.findViewById(R.id.menu_activity_name).getParent()));
        assertEquals(List.of("Baseline Grill"), texts(menu.findViewById(R.id.titlebar_title)));

        menu.findViewById(R.id.menu_activity_button).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void fromTheMapItHasNoMapButtonAndHidesAnEmptySection() {
        MenuActivity menu = open(true, null);
        assertFalse(menu.findViewById(R.id.menu_activity_button).isShown());
        assertFalse(menu.findViewById(R.id.menu_activity_beverage_label).isShown());
        assertTrue(menu.findViewById(R.id.menu_activity_food_value).isShown());
    }
}
