/*
 * Tests the home screen's card list under Robolectric against the stub server. launch saves
 * favourite player ids, builds HomeActivity and waits until six cards exist with the late-loading
 * box score and roster in place. The helpers card, roster, text, button, tap and started then read
 * a card, tap it and check which activity it started. The tall qualifier lets all six cards be
 * laid out at once, so list.getChildAt(position) matches the card's position. The controller, home
 * and list fields are set by launch and torn down by close after each test.
 */
package com.belravel.nba.mobile.home.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.loading.Feed;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.player.GamePlayerActivity;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.cards.ShadowCard;
import com.belravel.nba.mobile.home.recycler.fragment.RosterListDialogFragment;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.statistics.player.PlayerActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.fenbenor.cavaliers.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import stubs.StubServer;

/** The home screen: the cards of the stand-in's home feed, and where their taps lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2600dp")
public class HomeCardsTest {

    /**
     * The controller is kept so that close can take the activity through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private RecyclerView list;

    /** Starts home with these favourite players saved; waits for the cards whose data loads after the feed. */
    private void launch(String favoriteIds, int rosterItems) throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the ids are stored before the activity reads them during
        // setup. Passing null skips the write, and the card then starts with no favourites.
        if (favoriteIds != null) PreferenceManager.getDefaultSharedPreferences(context).edit().putString(YCUrlResolver.PREF_FAVORITE_PLAYER_IDS, favoriteIds).commit();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        list = home.findViewById(R.id.home_activity_list);
        // The six cards, card 3's box score and the roster's item count each load separately, so
        // all three are awaited together. rosterItems is the edit item plus one item per
        // favourite, or plus the hint text when there are no favourites.
        Feed.await(() -> list.getChildCount() == 6 && text(card(3), R.id.top_team_score).equals("71") && roster().getChildCount() == rosterItems);
    }

    @After
    public void close() {
        // As an After method this runs after every test, failed ones included, so each test ends
        // with its activity destroyed.
        controller.pause().stop().destroy();
    }

    @Test
    public void homeShowsEachCardOfItsFeedAndEachTapReachesItsLinkOrScreen() throws Exception {
        launch("880993,696256", 3);

        assertEquals("FINAL", text(card(0), R.id.home_screen_state_final));
        assertEquals("112", text(card(0), R.id.home_screen_home_score));
        // tap idles the main looper, so the started intent has been recorded before started reads
        // it.
        tap(button(card(0), "Recap"));
        assertEquals("40012", started(NewsActivity.class).getStringExtra(NewsActivity.EXTRA_ARTICLE_ID));

        assertEquals("3RD QTR", text(card(1), R.id.home_screen_current_quarter));
        assertEquals("2", text(card(1), R.id.home_team_time_outs_left));
        tap(button(card(1), "Watch / Listen"));
        Intent watch = started(WebActivity.class);
        assertEquals("http://localhost:8765/feed/streams/0022400561.m3u8", watch.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals("FanDuel Sports Network", watch.getStringExtra(WebActivity.EXTRA_TITLE));
        tap(button(card(1), "Game Story"));
        assertEquals("40020", started(NewsActivity.class).getStringExtra(NewsActivity.EXTRA_ARTICLE_ID));

        assertEquals("WTAM 1100", text(card(2), R.id.home_screen_radio_info));
        assertEquals("46-18", text(card(2), R.id.home_screen_home_record));
        tap(button(card(2), "Tickets"));
        assertEquals("http://localhost:8765/feed/tickets/0022400590.html", started(WebActivity.class).getStringExtra(WebActivity.EXTRA_URL));

        // the game card loaded its box score; a tap opens the game's stats, the players' tab
        assertEquals("79", text(card(3), R.id.bottomo_team_score));
        assertEquals("CLE by 8", text(card(3), R.id.live_diff_text));
        tap(card(3));
        Intent stats = started(GameStatsTabActivity.class);
        assertEquals("0022400561", stats.getStringExtra(GameStatsActivity.EXTRA_GAME_ID));
        assertEquals(3, stats.getIntExtra("Game stats tab activity extra selected type", 0));
        // Building the tab activity from the card's intent checks that it passes the same game id
        // on to the next screen it starts.
        GameStatsTabActivity tabs = Robolectric.buildActivity(GameStatsTabActivity.class, stats).setup().get();
        assertEquals("0022400561", shadowOf(tabs).getNextStartedActivity().getStringExtra(GamePlayerActivity.EXTRA_GAME_ID));

        assertEquals("@ BOS", text(card(4), R.id.card_schedule_new_score_line_text));
        tap(card(4));
        assertEquals("http://localhost:8765/feed/tickets/0022400590.html", started(WebActivity.class).getStringExtra(WebActivity.EXTRA_URL));

        // the roster card: the edit item, then the saved favourites in their order
        tap(roster().getChildAt(2).findViewById(R.id.card_roster_menu_item_icon));
        // Child 0 is the edit item and children 1 and 2 follow the saved order, so child 2 opens
        // the second saved id, 696256.
        assertEquals("696256", started(PlayerActivity.class).getStringExtra(PlayerActivity.EXTRA_PLAYER_ID));
        // card_button is the roster card's own button, which opens an article.
        tap(card(5).findViewById(R.id.card_button));
        assertEquals("40030", started(NewsActivity.class).getStringExtra(NewsActivity.EXTRA_ARTICLE_ID));
        tap(roster().getChildAt(0).findViewById(R.id.card_top_5_edit_item_container));
        // The edit item shows the picker under the tag favorite_roster, the same tag that picker()
        // and the next test use.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("favorite_roster"));
    }

    @Test
    public void playersPickedOnTheRosterCardAreSavedAndTheCardShowsThem() throws Exception {
        launch(null, 2);
        // With no favourites, the roster holds only the edit item and this hint text.
        assertEquals("Tap + to pick your favorite players", ((TextView) roster().getChildAt(1)).getText().toString());

        tap(roster().getChildAt(0).findViewById(R.id.card_top_5_edit_item_container));
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("favorite_roster");
        ViewGroup grid = picker.getView().findViewById(R.id.roster_list_dialog_fragment_categories_container);
        // Grid children are category rows whose children are players. Two players are picked from
        // two different rows before card_button saves them.
        tap(((ViewGroup) grid.getChildAt(1)).getChildAt(1));
        tap(((ViewGroup) grid.getChildAt(0)).getChildAt(2));
        tap(picker.getView().findViewById(R.id.card_button));

        // The picks are stored as a comma-separated id list, the same format that launch writes.
        assertEquals("365236,445251", PreferenceManager.getDefaultSharedPreferences(home).getString(YCUrlResolver.PREF_FAVORITE_PLAYER_IDS, null));
        // The card reloads from the saved preference, so the test waits for its new item count.
        Feed.await(() -> roster().getChildCount() == 3);
        tap(roster().getChildAt(1).findViewById(R.id.card_roster_menu_item_icon));
        assertEquals("365236", started(PlayerActivity.class).getStringExtra(PlayerActivity.EXTRA_PLAYER_ID));
    }

    @Test
    public void aHeadlineCardThatOnlyNamesItsGameShowsTheGameItLoads() throws Exception {
        launch("880993,696256", 3);
        ((HomeCardsAdapter) list.getAdapter()).setCards(Collections.singletonList(new ShadowCard(NodeFactory.nodeFromString(
                "<Card Design=\"HEADLINE\" ContentType=\"Game\" InternalName=\"headline_named\" AnalyticsId=\"104\" ItemId=\"0022400561\"/>"))));
        // setCards replaces the feed with a single headline card that names only its game through
        // ItemId. The game's state arrives later, so the wait is for the quarter view to exist.
        Feed.await(() -> list.getChildCount() == 1 && card(0).findViewById(R.id.home_screen_current_quarter) != null);
        // The values match card 1 of the feed, which is for the same game.
        assertEquals("3RD QTR", text(card(0), R.id.home_screen_current_quarter));
        assertEquals("2", text(card(0), R.id.home_team_time_outs_left));
    }

    /** A picker closed before the roster it fetches arrives drops it; opened again, it shows the roster. */
    @Test
    public void aPickerClosedBeforeItsRosterArrivesShowsItWhenOpenedAgain() throws Exception {
        launch(null, 2);
        // an error that reaches the main thread's handler ends the app, so here it ends the test
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler crash = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((thread, e) -> { throw new AssertionError(e); });
        try {
            // The first picker is dismissed at once, before the roster it started fetching can
            // arrive.
            picker().dismiss();
            // This completes the dismissal before a second picker is shown under the same tag.
            home.getSupportFragmentManager().executePendingTransactions();
            ViewGroup grid = picker().getView().findViewById(R.id.roster_list_dialog_fragment_categories_container);
            Feed.await(() -> grid.getChildCount() > 0);
        } finally {
            // The earlier handler is restored even when the wait fails, so later tests run with
            // the usual handler.
            main.setUncaughtExceptionHandler(crash);
        }
    }

    /** The favourites picker as a card opens it before the card has its roster: it fetches the roster itself. */
    private RosterListDialogFragment picker() {
        RosterListDialogFragment picker = RosterListDialogFragment.newInstance(new ArrayList<>(), new ArrayList<>(),
                0, 0, 0, 0, 0, 0, 0, 0, 5, false, "favorite_roster");
        // showNow adds the fragment synchronously, so its view can be read as soon as this
        // returns.
        picker.showNow(home.getSupportFragmentManager(), "favorite_roster");
        return picker;
    }

    private View card(int position) {
        // A child's index equals its card position only while every card is laid out, which the
        // tall screen qualifier provides.
        return list.getChildAt(position);
    }

    private ViewGroup roster() {
        return card(5).findViewById(R.id.roster_list_container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View button(View card, String title) {
        // Finds a headline button by its visible text. If no button has that title, it fails with
        // an AssertionError that names the title.
        ViewGroup buttons = card.findViewById(R.id.headline_button_container);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(title)) return buttons.getChildAt(i);
        }
        throw new AssertionError("no button " + title);
    }

    private static void tap(View view) {
        // Idling right after the click runs anything the click posted, such as starting an
        // activity or a fragment transaction.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each tap's screen is checked
        // once and in the order the taps happened.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
