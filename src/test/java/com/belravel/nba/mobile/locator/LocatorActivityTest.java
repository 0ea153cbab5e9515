/*
 * Checks the venue locator against the server that StubServer starts: open builds the screen from
 * a LOCATOR submenu item and waits for six list rows, then the tests drive the mode toggle, list
 * rows, level selector and zoom buttons, and the menus that stands open. Views are compared
 * through texts, so a map's contents appear as the strings its view exposes. menuStartedBy builds
 * any MenuActivity the locator starts from the recorded Intent.
 */
package com.belravel.nba.mobile.locator;

import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belravel.common.android.loading.Feed;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.locator.menu.MenuActivity;
import com.belravel.nba.mobile.util.LoadingSubMenuActivity.SubMenuEntry;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocatorActivityTest {

    /** The locator as the Features menu's LOCATOR entry starts it, once the venue has loaded. */
    private static ActivityController<LocatorActivity> open() throws Exception {
        StubServer.start();
        LocatorActivity.viewMapFromMenu();
        // The Intent comes from SubMenuEntry reading the same item XML the Features menu uses, so
        // the screen starts as it would from that menu.
        Intent intent = new SubMenuEntry(NodeFactory.nodeFromString("<Item Type=\"LOCATOR\"><Title>Locator</Title><Icon/></Item>"))
                .getIntent(RuntimeEnvironment.getApplication());
        ActivityController<LocatorActivity> controller = Robolectric.buildActivity(LocatorActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.list);
        // All six rows must load, since the first test reads the row at position 5.
        Feed.await(() -> list.getAdapter().getCount() == 6);
        // Runs the work posted during loading, so the views show the venue before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static MenuActivity menuStartedBy(LocatorActivity locator) {
        // Takes the plainly started activity, not one started for a result, and builds the menu
        // from its Intent.
        Intent started = shadowOf(locator).getNextStartedActivity();
        return Robolectric.buildActivity(MenuActivity.class, started).setup().get();
    }

    @Test
    public void showsTheVenueMapAndItsPlacesWhoseStandsOpenTheirMenus() throws Exception {
        ActivityController<LocatorActivity> controller = open();
        LocatorActivity locator = controller.get();
        View map = locator.findViewById(R.id.locator_activity_map);
        ListView list = locator.findViewById(R.id.list);
        assertEquals(List.of("Locator"), texts(locator.findViewById(R.id.titlebar_title)));
        // Only the first six texts are compared; the filled circle is the first of the three maps.
        assertEquals(List.of("List", "Map 1, level 1:\nBaseline Grill\nPizza Corner\nRestroom 101", "<", "Main Concourse", "\u25CF\u25CB\u25CB", ">"),
                texts((View) locator.findViewById(R.id.locator_activity_mode).getParent()).subList(0, 6));

        locator.findViewById(R.id.locator_activity_mode).performClick();
        assertFalse(map.isShown());
        // Position 5 is the sixth row, a restroom.
        assertEquals(List.of("Restroom C2", "Club C2"), texts(list.getAdapter().getView(5, null, list)));

        // a restroom's row shows it on the map
        list.performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isShown());
        // The > marks the place chosen from the list.
        assertEquals("Map 2, level 2:\nClub Bar\n> Restroom C2", texts(locator.findViewById(R.id.locator_map_view_map)).get(0));

        // a stand's row opens its menu, whose map button comes back to the map of the stand
        locator.findViewById(R.id.locator_activity_mode).performClick();
        list.performItemClick(null, 1, 1);
        // The locator is paused while its menu is up and resumed after the menu finishes; the
        // stand's map is checked only after that resume.
        controller.pause();
        MenuActivity menu = menuStartedBy(locator);
        assertEquals(List.of("Pizza Corner", "Section 124", "Food", "Cheese Pizza, Pepperoni Pizza", "Back to Map"),
                texts((View) menu.findViewById(R.id.menu_activity_name).getParent()));
        menu.findViewById(R.id.menu_activity_button).performClick();
        assertTrue(menu.isFinishing());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isShown());
        // The map has moved to level 2, where the stand is, with Pizza Corner marked.
        assertEquals("Map 1, level 2:\nBaseline Grill\n> Pizza Corner\nRestroom 101", texts(locator.findViewById(R.id.locator_map_view_map)).get(0));

        // the map's menu button of the place opens its menu, without a button back to the map
        locator.findViewById(R.id.locator_map_view_map).performClick();
        menu = menuStartedBy(locator);
        assertEquals("Pizza Corner", texts(menu.findViewById(R.id.menu_activity_name)).get(0));
        // Opened from the map, the menu hides its button back to the map.
        assertFalse(menu.findViewById(R.id.menu_activity_button).isShown());
    }

    @Test
    public void mapPagesRoundItsLevelsAndZoomsUnderTheHostsSpinner() throws Exception {
        LocatorActivity locator = open().get();
        View mapText = locator.findViewById(R.id.locator_map_view_map);

        // previous from the first map goes round to the last
        locator.findViewById(R.id.locator_level_selecter_prev).performClick();
        locator.findViewById(R.id.locator_level_selecter_next).performClick();  // ignored while the map reloads
        shadowOf(Looper.getMainLooper()).idle();
        // Map 3 is the last of three, so previous wrapped round and the ignored next left it
        // there.
        assertEquals("Map 3, level 1:\nUpper Deck Dogs", texts(mapText).get(0));
        assertEquals("Upper Concourse", texts(locator.findViewById(R.id.locator_level_selecter_name)).get(0));

        locator.findViewById(R.id.locator_map_view_button_zoom_in).performClick();
        // The spinner shows while the zoom loads and hides once the main looper has run.
        assertTrue(locator.findViewById(R.id.yinz_menu_activity_spinner).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(locator.findViewById(R.id.yinz_menu_activity_spinner).isShown());
        // One zoom-in step reaches the limit: zoom in is disabled while zoom out stays enabled.
        assertFalse(locator.findViewById(R.id.locator_map_view_button_zoom_in).isEnabled());
        assertTrue(locator.findViewById(R.id.locator_map_view_button_zoom_out).isEnabled());
    }
}
