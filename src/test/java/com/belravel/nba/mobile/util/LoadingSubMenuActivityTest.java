/*
 * Drives the submenu screen three ways: from the home screen's side menu through the Intent it
 * records, straight from an Intent naming a raw config, and entry by entry through
 * SubMenuEntry.getIntent for every SubMenuEntryType. Rows are read as texts once Feed.await sees
 * the list filled. Clicks are checked through the Intents Robolectric records, so no second screen
 * is really started.
 */
package com.belravel.nba.mobile.util;

import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belravel.common.android.loading.Feed;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.checkin.CheckInActivity;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.util.LoadingSubMenuActivity.SubMenuEntry;
import com.belravel.nba.mobile.util.LoadingSubMenuActivity.SubMenuEntryType;
import com.fenbenor.cavaliers.R;
import com.sellelor.lib.activity.WhamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingSubMenuActivityTest {

    @Test
    public void sideMenuOpensTheFeaturesSubmenuWhoseRowsStartTheirScreens() throws Exception {
        // Started before the home screen is built, because setup() runs its create, start and
        // resume in one go.
        StubServer.start();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.yinz_menu_activity_side_menu)).getChildAt(0).performClick();
        Intent features = shadowOf(home).getNextStartedActivity();
        assertEquals(LoadingSubMenuActivity.class.getName(), features.getComponent().getClassName());

        // The recorded Intent is passed on unchanged, so the submenu sees exactly the extras the
        // side menu put on it.
        LoadingSubMenuActivity menu = Robolectric.buildActivity(LoadingSubMenuActivity.class, features).setup().get();
        LinearLayout rows = menu.findViewById(R.id.table_list_frame);
        // Rows are added after a load, so the check waits until the frame has any child; reading
        // texts earlier would see an empty frame.
        Feed.await(() -> rows.getChildCount() > 0);
        List<String> shown = texts(rows);
        // containsAll only asks that these texts appear somewhere, in any order, so extra rows do
        // not fail it.
        assertTrue(shown.containsAll(Arrays.asList("At the Game", "Check In", "Check in to tonight's game", "More", "Social Settings")));

        // Index 1 is taken to be the check-in row; the assertion below fails if its click starts
        // any other screen.
        rows.getChildAt(1).performClick();
        assertEquals(CheckInActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subMenuReadsItsRawConfig() throws Exception {
        Intent intent = new Intent().putExtra(LoadingSubMenuActivity.EXTRA_CONFIG, "side_menu")
                .putExtra(LoadingSubMenuActivity.EXTRA_TITLE, "Menu");
        // SubMenuActivity is built directly from the config and title extras, with no side-menu
        // step before it.
        SubMenuActivity menu = Robolectric.buildActivity(SubMenuActivity.class, intent).setup().get();
        LinearLayout rows = menu.findViewById(R.id.table_list_frame);
        Feed.await(() -> rows.getChildCount() > 0);
        // Unlike the containsAll above, equals pins both the count and the order: exactly these
        // two texts.
        assertEquals(Arrays.asList("Features", "Social Settings"), texts(rows));
    }

    /** Every entry type starts its screen (WHAM_CITY starts it itself); types the code has no case for do nothing. */
    @Test
    public void anEntryOfEachTypeStartsItsScreen() throws Exception {
        // A bare Activity is the context for every getIntent call, so any Intent aimed at a real
        // screen must name a class other than Activity itself.
        Activity c = Robolectric.buildActivity(Activity.class).setup().get();
        // Membership here picks which branch of the loop asserts; an enum type missing from this
        // set is expected to return an Intent with a real component.
        EnumSet<SubMenuEntryType> none = EnumSet.of(SubMenuEntryType.LIVE_VIDEO, SubMenuEntryType.CONTEST,
                SubMenuEntryType.CHEER, SubMenuEntryType.CHEER_CAL, SubMenuEntryType.DRAFT, SubMenuEntryType.SOUNDBOARD,
                SubMenuEntryType.HELP, SubMenuEntryType.LEMON, SubMenuEntryType.ZOS_SETTINGS,
                SubMenuEntryType.APP_DL_LAUNCH, SubMenuEntryType.WHAM_CITY);
        for (SubMenuEntryType type : SubMenuEntryType.values()) {
            // Every element a type might read is filled, so a null result comes from the type
            // alone and not from a missing Url, Config, WebConfig or package name.
            SubMenuEntry entry = new SubMenuEntry(NodeFactory.nodeFromString("<Item Type=\"" + type + "\"><Title>T</Title><Icon/>"
                    + "<Url>http://localhost/u</Url><Config>side_menu</Config><WebConfig>http://localhost/c</WebConfig>"
                    + "<AppLaunchPackageName>no.such.app</AppLaunchPackageName></Item>"));
            Intent intent = entry.getIntent(c);
            if (none.contains(type)) {
                // The type's name is the assertion message, so a failure names the type that
                // broke.
                assertNull(type.name(), intent);
            } else {
                assertTrue(type.name(), intent.getComponent() != null && !intent.getComponent().getClassName().equals(Activity.class.getName()));
            }
        }
        // Checked after the loop: the first start recorded on the context must be WHAM_CITY's, so
        // an earlier start by any other type fails here.
        assertEquals(WhamActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }
}
