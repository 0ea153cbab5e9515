/*
 * Covers the favourite-player flow against StubServer. The test waits for the feed's single
 * starting row, taps it to open the picker dialog fragment and taps the first four players of its
 * first row. Three are accepted, and the fourth is refused with an alert. After the card button
 * saves the picks, the test checks the stored id list and the reloaded ten-row feed. The tall
 * screen qualifier gives the RecyclerView room to create all ten rows as children at once.
 */
package com.belravel.nba.mobile.personalization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.loading.Feed;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import stubs.StubServer;

/** The favourite players' media feed: picking players (up to the maximum) saves them, and the feed then shows their media. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class FavoritePlayerMediaFeedActivityTest {

    @Test
    public void pickedFavoritesUpToTheMaximumAreSavedAndTheFeedShowsTheirMedia() throws Exception {
        StubServer.start();
        // The Intent comes from the activity's own buildIntent, with "Favorites" as its argument.
        ActivityController<FavoritePlayerMediaFeedActivity> controller = Robolectric.buildActivity(FavoritePlayerMediaFeedActivity.class,
                FavoritePlayerMediaFeedActivity.buildIntent(RuntimeEnvironment.getApplication(), "Favorites")).setup();
        FavoritePlayerMediaFeedActivity feed = controller.get();
        RecyclerView rows = feed.findViewById(R.id.players_item_recycler_view);
        // Before any favourites exist, the feed holds one row; Feed.await polls until both the
        // adapter and that row are present.
        Feed.await(() -> rows.getAdapter() != null && rows.getChildCount() == 1);

        rows.getChildAt(0).performClick();
        // Runs the fragment transaction the tap posted, so the picker is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag must match the one the activity uses when it shows the picker, or this returns
        // null.
        DialogFragment picker = (DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("Favorite Player Fragment");
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) picker.getView().findViewById(R.id.roster_list_dialog_fragment_categories_container)).getChildAt(0);
        for (int i = 0; i < 3; i++) firstRow.getChildAt(i).performClick();
        // Picking up to three raises no alert at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // one past the maximum of three: refused with a message, not picked
        firstRow.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal text is read from the string resource, so the assertion follows any change
        // to its wording.
        assertEquals(feed.getString(R.string.card_f43_error_message), shadowOf(refused).getMessage().toString());
        refused.dismiss();
        picker.getView().findViewById(R.id.card_button).performClick();

        // The picks are saved in the default SharedPreferences as ids joined by commas, without
        // spaces.
        assertEquals("880993,844903,445251", PreferenceManager.getDefaultSharedPreferences(feed).getString(YCUrlResolver.PREF_FAVORITE_PLAYER_IDS, null));
        // the feed reloads: each favourite with his news and videos (the filter leaves out photos)
        Feed.await(() -> rows.getChildCount() == 10);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        assertEquals(List.of("Edit favorite players", "Lane", "Lane: the best plays of the week", "Lane on the road trip ahead",
                "Hill", "Hill: the best plays of the week", "Hill on the road trip ahead",
                "Banks", "Banks: the best plays of the week", "Banks on the road trip ahead"), texts);
        // Drives the activity through the rest of its lifecycle.
        controller.pause().stop().destroy();
    }
}
