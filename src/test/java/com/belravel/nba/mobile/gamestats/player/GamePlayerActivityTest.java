/*
 * Tests the game player stats screen under Robolectric. start launches the activity for a game id
 * against the stub server, rows fetches the list's adapter, and cell renders one row to read one
 * cell's text, so every check reads the views the user would see. The three tests cover three
 * cases: a game with stats for both teams, including a timed refresh that must keep the chosen
 * team; a game with no player stats; and a game id the feed cannot resolve.
 */
package com.belravel.nba.mobile.gamestats.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.loading.Feed;
import com.belravel.common.android.ui.tablet.StatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GamePlayerActivityTest {

    /**
     * setup() runs create, start and resume at once, so the server has to be running before the
     * activity is built.
     */
    private static GamePlayerActivity start(String gameId) throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePlayerActivity.class)
                .putExtra(GameStatsActivity.EXTRA_GAME_ID, gameId);
        return Robolectric.buildActivity(GamePlayerActivity.class, intent).setup().get();
    }

    /**
     * Fetches the adapter again on each call, so after a team switch or a refresh the tests read
     * whatever adapter the list holds at that moment.
     */
    private static ListAdapter rows(GamePlayerActivity activity) {
        return ((ListView) activity.findViewById(R.id.game_player_activity_list)).getAdapter();
    }

    /**
     * Inflates a new view for the row on each call, with no convertView and no parent, then picks
     * the cell by index. Any row that is not a StatsGroupStatRow is cast to StatsGroupHeaderRow.
     */
    private static String cell(ListAdapter rows, int row, int cell) {
        View v = rows.getView(row, null, null);
        View c = v instanceof StatsGroupStatRow ? ((StatsGroupStatRow) v).getChildCells().get(cell) : ((StatsGroupHeaderRow) v).getChildCells().get(cell);
        return ((TextView) c.findViewById(R.id.stats_cell_text)).getText().toString();
    }

    @Test
    public void showsTheGamesPlayerStatsOfTheClientTeamThenTheOtherTeam() throws Exception {
        GamePlayerActivity activity = start("0022400561");
        View away = activity.findViewById(R.id.game_player_activity_button_away);
        Feed.await(() -> away.getVisibility() == View.VISIBLE);

        assertEquals("Pistons", ((TextView) away.findViewById(R.id.page_seg2_l_text)).getText().toString());
        View home = activity.findViewById(R.id.game_player_activity_button_home);
        assertTrue(home.isSelected());
        ListAdapter rows = rows(activity);
        // The count is two header rows plus eight players. Row 0 heads the starters, with the
        // player column at cell 0 and PTS at cell 2. Row 6 heads the bench, so rows 1 to 5 are the
        // five starters.
        assertEquals(2 + 8, rows.getCount());
        assertEquals("STARTERS", cell(rows, 0, 0));
        assertEquals("PTS", cell(rows, 0, 2));
        assertEquals("D. Lane", cell(rows, 1, 0));
        assertEquals("BENCH", cell(rows, 6, 0));
        // Player rows report themselves as disabled, so the ListView does not treat them as
        // clickable items.
        assertFalse(rows.isEnabled(1));

        away.performClick();
        assertTrue(away.isSelected());
        // The other team's rows are the same two headers plus seven players.
        assertEquals(2 + 7, rows(activity).getCount());
        assertEquals("R. Dalton", cell(rows(activity), 1, 0));

        // the screen updates itself and keeps the team the user chose
        View refresh = activity.findViewById(R.id.view_button_titlebar_icon);
        assertTrue(refresh.isShown());
        // Advancing the main looper by 31 seconds lets the screen's own update fire. The wait then
        // lasts until the loading spinner is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Feed.await(() -> !activity.findViewById(R.id.yinz_menu_activity_spinner).isShown());
        // The sleep and the second idle let results posted back from a background thread reach the
        // main looper before the selection is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(away.isSelected());
        assertEquals("R. Dalton", cell(rows(activity), 1, 0));
    }

    @Test
    public void aGameWithoutPlayerStatsShowsTheNoContentText() throws Exception {
        GamePlayerActivity activity = start("0022400590");
        // The wait is on the view existing rather than being visible, because the no-content text
        // is only found once the empty result has been handled.
        Feed.await(() -> activity.findViewById(R.id.no_content_text) != null);
        assertEquals("There are no player stats to display for this game. Come back when the game starts.",
                ((TextView) activity.findViewById(R.id.no_content_text)).getText().toString());
    }

    @Test
    public void aGameTheFeedDoesNotKnowTellsTheUserAndShowsNothing() throws Exception {
        GamePlayerActivity activity = start("0000000000");
        // An unknown game ends in an error dialog, and the test then checks that the home button
        // and the loading spinner both stay hidden.
        Feed.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The requested content could not be found.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.findViewById(R.id.game_player_activity_button_home).isShown());
        assertFalse(activity.findViewById(R.id.yinz_menu_activity_spinner).isShown());
    }
}
