/*
 * Tests StatsGroupView on its own, without an activity, using the home team's first section parsed
 * from a feed file. The view splits each row into two parts: a fixed primary frame that holds the
 * player column and a stats frame that holds the other columns, each with its header row first.
 * One test taps the points header twice to check ascending and then descending order against an
 * order computed from the data, then taps a row to check that the listener gets the player's id.
 * The other test sets the static sticky-header flag, which the After method clears so it cannot
 * reach other tests.
 */
package com.belravel.nba.mobile.gamestats.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.ui.tablet.DataStatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.PrimaryStatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerData;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerPlayer;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerSection;
import com.fenbenor.cavaliers.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatsGroupViewTest {

    /**
     * Parses the same feed file the stub server serves for this game and takes the first section
     * of the home team, which has five players as the tests assert.
     */
    private static GamePlayerSection starters() throws Exception {
        byte[] feed = StubServer.data("feed/gamestats/player/0022400561.xml");
        return new GamePlayerData(NodeFactory.nodeFromBytes(feed), "0022400561").homeTeam.get(0);
    }

    /**
     * Starts at child 1 because child 0 is the header row, and reads each row's player column in
     * on-screen order.
     */
    private static List<String> names(ViewGroup primaryFrame) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < primaryFrame.getChildCount(); i++) {
            View cell = ((StatsGroupStatRow) primaryFrame.getChildAt(i)).getChildCells().get(0);
            names.add(((TextView) cell.findViewById(R.id.stats_cell_text)).getText().toString());
        }
        return names;
    }

    /**
     * Builds the expected order from the data. The sort key is the rank of the player's third
     * cell, which matches header tag 2, and the name is the first cell's value. Sorting an ordered
     * stream is stable, so players with equal rank keep their list order, and the view must order
     * them the same way.
     */
    private static List<String> byPoints(GamePlayerSection section, boolean ascending) {
        Comparator<GamePlayerPlayer> points = Comparator.comparingDouble(p -> p.get(0).get(2).rank);
        return section.players.stream().sorted(ascending ? points : points.reversed()).map(p -> p.get(0).get(0).value).collect(Collectors.toList());
    }

    @After
    public void notSticky() {
        // isStickyHeader is static, so if it stayed set it would change how every later
        // StatsGroupView is built.
        StatsGroupView.isStickyHeader = false;
    }

    @Test
    public void headerTapsSortTheRowsOneWayThenTheOtherAndRowTapsReachTheListenerWithThePlayer() throws Exception {
        GamePlayerSection section = starters();
        StatsGroupView view = new StatsGroupView(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda record the tapped tag, since a local captured by a
        // lambda must be effectively final.
        String[] tapped = new String[1];
        view.setRowClickListener(v -> tapped[0] = ((StatsGroupView.StatRow) v.getTag()).tag);
        view.setData(StatsGroupStatRow.StatType.STAT, section, section.players, true, true);

        ViewGroup primary = view.findViewById(R.id.primary_frame);
        ViewGroup stats = view.findViewById(R.id.stats_frame);
        assertEquals(1 + 5, primary.getChildCount());
        // the player column stays in the fixed part; the stats scroll beside it
        assertEquals(1, ((StatsGroupStatRow) primary.getChildAt(1)).getChildCells().size());
        assertEquals(9, ((StatsGroupStatRow) stats.getChildAt(1)).getChildCells().size());

        // Header cells are found by their column index used as a tag. Tag 2 is the points column,
        // the same index that byPoints sorts on.
        View pointsHeader = stats.getChildAt(0).findViewWithTag(2);
        pointsHeader.performClick();
        assertEquals(byPoints(section, true), names((ViewGroup) view.findViewById(R.id.primary_frame)));
        assertTrue(view.isAscending());
        // The same header is looked up again and tapped a second time, which switches the order to
        // descending.
        stats.getChildAt(0).findViewWithTag(2).performClick();
        assertEquals(byPoints(section, false), names((ViewGroup) view.findViewById(R.id.primary_frame)));

        // After the descending sort, row 1 holds the top scorer. The clicked view's tag is a
        // StatRow, and its tag field carries the player's id.
        primary.getChildAt(1).performClick();
        String first = byPoints(section, false).get(0);
        GamePlayerPlayer player = section.players.stream().filter(p -> p.get(0).get(0).value.equals(first)).findFirst().get();
        assertEquals(player.id, tapped[0]);
    }

    @Test
    public void aStickyHeaderIsBuiltFromTheAppsHeaderRowsAboveTheRows() throws Exception {
        // The flag is set before the view is constructed and filled.
        StatsGroupView.isStickyHeader = true;
        GamePlayerSection section = starters();
        StatsGroupView view = new StatsGroupView(RuntimeEnvironment.getApplication());
        view.setData(StatsGroupStatRow.StatType.STAT, section, section.players);

        ViewGroup header = view.findViewById(R.id.primary_header_row);
        assertTrue(header.getChildAt(0) instanceof PrimaryStatsGroupHeaderRow);
        DataStatsGroupHeaderRow data = (DataStatsGroupHeaderRow) ((ViewGroup) view.findViewById(R.id.data_header_row)).getChildAt(0);
        assertEquals("MIN", ((TextView) data.getChildCells().get(0).findViewById(R.id.stats_cell_text)).getText().toString());
        // Each data frame holds the five player rows and no header, because the headers live in
        // the separate sticky header rows.
        assertEquals(5, ((ViewGroup) view.findViewById(R.id.primary_data_frame)).getChildCount());
        assertEquals(5, ((ViewGroup) view.findViewById(R.id.stats_data_frame)).getChildCount());
    }
}
