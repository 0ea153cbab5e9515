/*
 * Tests bidding on item 101 against the local server. The first bid, at the amount the screen
 * suggests, goes through. Repeating that amount is refused as below the increment, because the
 * screen has not yet heard of the first bid. Delivering the Pusher events then brings the screen
 * up to date. A second test shows that a closed item refuses the bid click.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.StripeTestPayments;

import org.junit.Test;

import quadatro.dialogs.IGISwitchDialog;
import quadatro.example.IGIHostTest;
import quadatro.model.IGIBidItemObject;

public class IGIBidItemDetailFragmentTest extends IGIHostTest {

    @Test
    public void aBidIsPlacedAndOneBelowTheIncrementIsRefused() throws Exception {
        StripeTestPayments.paid();
        storedSession("tok-fan");
        startHost();
        IGIBidItemDetailFragment detail = openDetail("101", "2");
        waitForSavedCard();
        IGIBidItemObject item = (IGIBidItemObject) detail.refItem;
        assertEquals(100.0, item.userBidValue, 0);

        detail.getView().findViewById(R.id.bid_btn).performClick();
        ((IGISwitchDialog) waitForDialog("place a bid for $ 100.00")).okBtn.performClick();
        // The server is polled until it records the bid, because the request answers
        // asynchronously.
        waitFor(() -> serverItem("101").getJSONObject("current_bid").optDouble("price") == 100);

        // the screen has not heard of that bid yet: the same amount again is now too low
        detail.getView().findViewById(R.id.bid_btn).performClick();
        ((IGISwitchDialog) waitForDialog("place a bid for $ 100.00")).okBtn.performClick();
        waitForDialog("Your bid must be at least $105.00.");

        deliverPusherEvents();
        waitForDialog("Thanks for your bid!");
        // After the events, the suggested bid becomes the current 100 plus the increment of 5,
        // which gives the 105 named in the refusal.
        assertEquals(105.0, item.userBidValue, 0);
        assertEquals(100.0, item.currentBidAmount(), 0);
    }

    @Test
    public void aClosedItemTakesNoBid() {
        StripeTestPayments.paid();
        storedSession("tok-fan");
        startHost();
        IGIBidItemDetailFragment detail = openDetail("106", "2");
        waitForSavedCard();
        detail.getView().findViewById(R.id.bid_btn).performClick();
        waitForDialog("Bid has ended.");
    }
}
