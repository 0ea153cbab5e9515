/*
 * Two checks of the check-in screen against the stub server. The first builds the screen from a
 * menu entry made from an XML item. It checks that the title bar's left button opens the side menu
 * and that the first view on the right opens the message centre. The second seeds shared
 * preferences with a past check-in, hands in a new one through intent extras, and checks which
 * rows the list shows.
 */
package com.belravel.nba.mobile.checkin;

import static com.belravel.nba.mobile.social.SocialTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.checkin.list.CheckinRow;
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity;
import com.belravel.nba.mobile.util.LoadingSubMenuActivity.SubMenuEntry;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckInActivityTest {

    /** Check In overrides populateTitlebar without super; the platform still gives it the Menu button and the inbox. */
    @Test
    public void featuresCheckInTitlebarMenuButtonOpensTheSideMenu() throws Exception {
        StubServer.start();
        // The Item of type CHECKIN becomes a SubMenuEntry whose intent opens the check-in screen.
        SubMenuEntry entry = new SubMenuEntry(NodeFactory.nodeFromString("<Item Type=\"CHECKIN\"><Title>Check In</Title><Icon/></Item>"));
        Activity checkin = Robolectric.buildActivity(CheckInActivity.class, entry.getIntent(RuntimeEnvironment.getApplication())).setup().get();

        Button menuButton = checkin.findViewById(R.id.titlebar_left_button);
        // The left title bar button carries the titlebar_menu text even though the screen builds
        // its own title bar.
        assertEquals(checkin.getString(R.string.titlebar_menu), menuButton.getText().toString());
        menuButton.performClick();
        // Advances the main looper clock by one second so the menu's posted and delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup root = (ViewGroup) checkin.findViewById(R.id.yinz_menu_activity_side_menu).getParent();
        // The open side menu is detected by the shield being the last, topmost child of the menu's
        // parent.
        assertSame(checkin.findViewById(R.id.yinz_menu_activity_shield), root.getChildAt(root.getChildCount() - 1));

        ((ViewGroup) checkin.findViewById(R.id.titlebar_right)).getChildAt(0).performClick();
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(checkin).getNextStartedActivity().getComponent().getClassName());
    }

    /** A check-in at a game the feed no longer lists is left out; the others are shown, with their places' whole names. */
    @Test
    public void pastCheckInsOfGamesNoLongerInTheFeedAreLeftOut() throws Exception {
        StubServer.start();
        // commit() writes synchronously, so the seeded check-in is stored before the screen reads
        // the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences(CheckInActivity.PREFS_FILE_NAME, 0).edit()
                .putString(CheckInActivity.PREF_CHECKIN_IDS, "0022300999")
                .putString(CheckInActivity.PREF_LOCATIONS, "Old Pub").commit();
        // the new check-in, as the places screen hands it on
        Intent checkedIn = new Intent(RuntimeEnvironment.getApplication(), CheckInActivity.class)
                .putExtra(CheckInActivity.EXTRA_GAME_CHECKED_IN_ID, "0022400488")
                .putExtra(CheckInActivity.EXTRA_GAME_CHECKED_IN_LOC, "Peter's Pub, Tremont");
        CheckInActivity checkin = Robolectric.buildActivity(CheckInActivity.class, checkedIn).setup().get();
        ListView list = checkin.findViewById(R.id.list);

        // the current game, the header and the one check-in the feed still knows
        until(() -> list.getAdapter().getCount() == 3);
        // Index 2 follows the current game at 0 and the header at 1.
        CheckinRow past = (CheckinRow) list.getAdapter().getItem(2);
        assertEquals("Knicks @ Cavaliers", past.game.event);
        // This row is the new check-in from the extras, whose place keeps its text after the
        // comma. The seeded Old Pub check-in for 0022300999 is the one left out.
        assertEquals("Peter's Pub, Tremont", past.game.location);
    }
}
