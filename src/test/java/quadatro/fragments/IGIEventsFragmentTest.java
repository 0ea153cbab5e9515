/*
 * Walks the events list on the host's first screen. The first row opens a promotion page in a
 * browser, and the second row opens the event's item explorer. There the filter spinner, the sort
 * toggle and a live item-added message are checked, and a tap on the grid then opens a detail
 * screen. The message is built by hand in the nested shape the channel reads: a "data" string
 * holding data.item.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;
import com.pusher.client.channel.impl.InternalChannel;

import org.json.JSONObject;
import org.junit.Test;

import quadatro.example.IGIHostTest;
import quadatro.support.IGIPusherManager;

public class IGIEventsFragmentTest extends IGIHostTest {

    @Test
    public void eventsOpenAPromotionOrAnEventsItemsWithFilterSortAndLiveAdditions() throws Exception {
        IGIEventsFragment events = startHost();
        RecyclerView list = events.getView().findViewById(R.id.recycler_view);
        // The wait checks both the adapter count and the laid-out children, since tapRow needs
        // view holders.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // sorted by order, the finished event left out
        assertEquals("Season Tickets Draw", ((TextView) list.getChildAt(0).findViewById(R.id.title_text_view)).getText().toString());

        tapRow(list, 0);
        Intent browser = shadowOf(host).getNextStartedActivity();
        // The promotion opens as a browser intent with a selector that carries
        // CATEGORY_APP_BROWSER.
        assertEquals("http://localhost:8765/quadatro/pages/promo.html", browser.getData().toString());
        assertEquals(Intent.CATEGORY_APP_BROWSER, browser.getSelector().getCategories().iterator().next());

        tapRow(list, 1);
        waitFor(() -> top() instanceof IGIItemsExploreFragment && top().getView() != null);
        IGIItemsExploreFragment explorer = (IGIItemsExploreFragment) top();
        RecyclerView grid = explorer.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 8);

        ((Spinner) explorer.getView().findViewById(R.id.selector)).setSelection(1);
        // Choosing the second filter narrows the grid from 8 items to 2.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // the spinner may report the new filter twice: both loads answer before the live addition
        waitForRequests();
        // ascending: closed before open; a tap on Sort turns it round
        assertEquals("106", explorer.items.get(0).ID);
        // Sorting flips the list at once on the click, so the order is read without waiting.
        explorer.getView().findViewById(R.id.text_sort).performClick();
        assertEquals("101", explorer.items.get(0).ID);

        // a new bid item announced on the event's channel joins the list
        JSONObject added = serverItem("101").put("id", "150");
        InternalChannel channel = (InternalChannel) IGIPusherManager.getInstance().subscribeToChannel("event_1");
        channel.onMessage("event_1_item_added", new JSONObject().put("event", "event_1_item_added")
                .put("data", new JSONObject().put("data", new JSONObject().put("item", added)).toString()).toString());
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        // Idling lays out the grid first so that row 0 has a view holder to click.
        idle();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> top() instanceof IGIBidItemDetailFragment);
    }
}
