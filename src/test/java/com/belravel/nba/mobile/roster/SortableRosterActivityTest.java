/*
 * Checks the sortable roster against StubServer data, or against canned data when Config.CANNED is
 * set. start waits until the list adapter has rows. The helpers read rows as SortRosterRow items
 * and tap them through performItemClick with a freshly built view. guards collects the first
 * section's player last names, starting after the heading and header rows. The tests cover opening
 * player, coach and team statistics screens, sorting by a header column, and the canned roster.
 */
package com.belravel.nba.mobile.roster;

import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.loading.Feed;
import com.belravel.nba.mobile.roster.coaches.CoachActivity;
import com.belravel.nba.mobile.roster.list.SortRosterRow;
import com.belravel.nba.mobile.statistics.TeamStatisticsActivity;
import com.belravel.nba.mobile.statistics.player.PlayerActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.fenbenor.cavaliers.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SortableRosterActivityTest {

    private static SortableRosterActivity start() throws Exception {
        StubServer.start();
        SortableRosterActivity roster = Robolectric.buildActivity(SortableRosterActivity.class).setup().get();
        // Feed.await polls until the stub data has filled the adapter.
        Feed.await(() -> list(roster).getAdapter().getCount() > 0);
        return roster;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list);
    }

    private static SortRosterRow row(Activity a, int i) {
        // Reads the adapter's data item, not its view, so the assertions see the row's type,
        // heading and player fields directly.
        return (SortRosterRow) list(a).getAdapter().getItem(i);
    }

    /** The last names of the first section's players, in list order. */
    private static List<String> guards(Activity a) {
        List<String> names = new ArrayList<>();
        // Index 0 is the section heading and index 1 the column header, so players start at 2. The
        // loop stops at the first row that is not a player or at the end of the list, and the
        // bound is checked first so row() is never asked past the end.
        for (int i = 2; i < list(a).getCount() && row(a, i).type == SortRosterRow.Type.Player; i++) names.add(row(a, i).player.lastName);
        return names;
    }

    private static void tap(Activity a, int i) {
        ListAdapter adapter = list(a).getAdapter();
        // The view is built by the adapter for the click, and the position doubles as the row id.
        list(a).performItemClick(adapter.getView(i, null, list(a)), i, i);
    }

    @After
    public void notCanned() {
        // CANNED is a static flag, so it is reset after every test to keep later tests on live
        // data.
        Config.CANNED = false;
    }

    @Test
    public void rosterAndCoachesOpenTheirPlayerAndCoachScreens() throws Exception {
        SortableRosterActivity roster = start();
        assertEquals("Guards", row(roster, 0).heading);
        assertEquals(SortRosterRow.Type.Header, row(roster, 1).type);
        assertEquals(Arrays.asList("Porter", "Banks", "Lane", "Hill"), guards(roster));

        tap(roster, 2);
        Intent player = shadowOf(roster).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The started Intent carries the tapped row's player id under EXTRA_PLAYER_ID.
        assertEquals(row(roster, 2).player.id, player.getStringExtra(PlayerActivity.EXTRA_PLAYER_ID));
        PlayerActivity porter = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        ViewGroup figures = porter.findViewById(R.id.player_activity_table);
        Feed.await(() -> figures.getChildCount() > 0);
        // The player table's texts, flattened in view order: the section name, column labels and
        // values.
        assertEquals(Arrays.asList("Guards", "#", "POS", "PLAYER", "2", "G", "Quinn Porter",
                "HT", "WT", "AGE", "EXP", "PPG", "RPG", "APG", "6-2", "190", "30", "9", "7.4", "2.0", "3.7"), texts(figures));

        View coachesTab = roster.findViewById(R.id.sort_roster_activity_right);
        assertEquals("Coaches", ((TextView) coachesTab.findViewById(R.id.page_seg2_r_text)).getText().toString());
        coachesTab.performClick();
        assertTrue(coachesTab.isSelected());
        // The coaches tab swaps the list to two coach rows.
        assertEquals(2, list(roster).getAdapter().getCount());
        tap(roster, 0);
        Intent coach = shadowOf(roster).getNextStartedActivity();
        Activity coachScreen = Robolectric.buildActivity(CoachActivity.class, coach).setup().get();
        assertEquals("Ken Atwood", ((TextView) coachScreen.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals("Head Coach", ((TextView) coachScreen.findViewById(R.id.coach_activity_title)).getText().toString());

        // The left segment of the title bar leads to team statistics.
        roster.findViewById(R.id.team_titlebar_segmented_left).performClick();
        assertEquals(TeamStatisticsActivity.class.getName(), shadowOf(roster).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHeaderTapSortsByItsColumnAscendingThenDescending() throws Exception {
        SortableRosterActivity roster = start();
        View header = list(roster).getAdapter().getView(1, null, list(roster));
        // Tag 3 marks one column cell of the header view; the first tap sorts ascending.
        header.findViewWithTag(3).performClick();
        assertEquals(Arrays.asList("Lane", "Porter", "Hill", "Banks"), guards(roster));
        // The header view is rebuilt from the adapter before the second tap, which reverses the
        // order exactly.
        list(roster).getAdapter().getView(1, null, list(roster)).findViewWithTag(3).performClick();
        assertEquals(Arrays.asList("Banks", "Hill", "Porter", "Lane"), guards(roster));
        // After the second tap, the column's descending arrow is visible.
        View arrow = list(roster).getAdapter().getView(1, null, list(roster)).findViewWithTag(3).findViewById(R.id.stats_cell_dsc);
        assertTrue(arrow.getVisibility() == View.VISIBLE);
    }

    @Test
    public void cannedModeShowsTheCannedRoster() throws Exception {
        Config.CANNED = true;
        SortableRosterActivity roster = start();
        assertEquals("Roster", row(roster, 0).heading);
        assertEquals(Arrays.asList("Banks", "Lane", "Hill"), guards(roster));
        // In canned mode, the header row at position 1 is disabled for clicks.
        assertFalse(list(roster).getAdapter().isEnabled(1));
    }
}
