/*
 * Drives the flash-auction detail screen of item 103 against the host's local server. A fan joins
 * a round, the server's clock is moved forward, and the events the server queued for Pusher are
 * handed to the app's channels by hand, which is what makes the result dialogs appear. The tests
 * rely on the seeded state being reset before each one, so that nobody is enrolled in the round at
 * the start.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.StripeTestPayments;

import org.json.JSONArray;
import org.junit.Test;

import quadatro.dialogs.IGISwitchDialog;
import quadatro.example.IGIHostTest;
import quadatro.model.IGIManager;

public class IGIAuctionItemDetailFragmentTest extends IGIHostTest {

    /** The fan opens the flash auction and joins its first round; returns the join button. */
    private Button joinFirstRound() {
        // The card is marked paid before the host starts, so that waitForSavedCard below can see
        // the library send it to the backend.
        StripeTestPayments.paid();
        storedSession("tok-fan");
        startHost();
        // The type code "5" must make the library build an IGIAuctionItemDetailFragment; otherwise
        // the cast hidden in the generic return fails on this line.
        IGIAuctionItemDetailFragment detail = openDetail("103", "5");
        waitForSavedCard();
        Button join = detail.getView().findViewById(R.id.join_btn);
        assertEquals("Join Auction", join.getText().toString());

        join.performClick();
        ((IGISwitchDialog) waitForDialog("join auction for $ 10.00")).okBtn.performClick();
        waitForDialog("Thanks for your bid!");
        return join;
    }

    @Test
    public void joiningARoundOnceOnly() throws Exception {
        Button join = joinFirstRound();
        assertEquals("Round 1 Joined", join.getText().toString());
        assertEquals(1, serverItem("103").getJSONObject("current_auction").getInt("users_count"));

        // Clicking the same button again must produce the refusal dialog rather than a second
        // enrollment.
        join.performClick();
        waitForDialog("You are already enrolled in this round.");
    }

    @Test
    public void whenTheRoundsTimeHasPassedTheFirstToJoinWinsAndTheOthersLose() throws Exception {
        Button join = joinFirstRound();
        // the rival joins the same round from another device
        server("POST", "demo/stripes/add_card.json?access_token=tok-rival&stripe_token=tok_rival", null);
        server("POST", "demo/auction_users/new.json?access_token=tok-rival&event_item_id=103", null);

        // Moving the server clock on by 600 seconds ends the round, but the app only hears about
        // it through deliverPusherEvents.
        server("POST", "_clock?seconds=600", null);
        // The returned batch is kept so that the exact same events can be replayed after the rival
        // signs in, as if on a second device.
        JSONArray events = deliverPusherEvents();
        waitForDialog("You won the auction!");
        assertEquals("Auction Finished", join.getText().toString());

        // the same events reach the rival's device
        IGIManager.getInstance().login("rival@example.com", "secret456", (o, e) -> { });
        // Login answers asynchronously, so the replay has to wait until currentUser has switched
        // to the rival.
        waitFor(() -> "rival@example.com".equals(IGIManager.getInstance().currentUser.email));
        deliverPusherEvents(events);
        waitForDialog("You lost the auction!");
    }

    @Test
    public void aFanWithoutACardWhoOpenedTheItemFromTheExplorerSeesTheRoundsResult() throws Exception {
        storedSession("tok-fan");
        RecyclerView events = startHost().getView().findViewById(R.id.recycler_view);
        // Both event rows must be laid out, because tapRow needs a view holder at position 1.
        waitFor(() -> IGIManager.getInstance().currentUser != null && events.getAdapter() != null && events.getChildCount() == 2);
        tapRow(events, 1);
        waitFor(() -> top() instanceof IGIItemsExploreFragment && ((IGIItemsExploreFragment) top()).items.size() == 8);
        IGIItemsExploreFragment explorer = (IGIItemsExploreFragment) top();
        int row = 0;
        while (!"103".equals(explorer.items.get(row).ID)) row++;
        RecyclerView grid = explorer.getView().findViewById(R.id.my_recycler_view);
        // The grid is scrolled first so the row has a view holder; without one the lookup returns
        // null.
        grid.scrollToPosition(row);
        idle();
        grid.findViewHolderForAdapterPosition(row).itemView.performClick();
        waitFor(() -> top() instanceof IGIAuctionItemDetailFragment && ((IGIAuctionItemDetailFragment) top()).refItem != null);
        Button join = top().getView().findViewById(R.id.join_btn);

        // another user joins and the round's time passes: each live event reaches both copies of the item
        server("POST", "demo/stripes/add_card.json?access_token=tok-rival&stripe_token=tok_rival", null);
        server("POST", "demo/auction_users/new.json?access_token=tok-rival&event_item_id=103", null);
        // The events are delivered in two batches, after the rival joins and after the clock
        // moves. This fan has no card and never joined, yet still receives the result.
        deliverPusherEvents();
        server("POST", "_clock?seconds=600", null);
        deliverPusherEvents();
        waitForDialog("You lost the auction!");
        assertEquals("Auction Finished", join.getText().toString());
    }
}
