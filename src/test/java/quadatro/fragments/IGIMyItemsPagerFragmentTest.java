/*
 * Tests the pager of the fan's own items, opened through the events screen's options menu. The
 * seeded list holds a failed-payment row and a purchase row. The tests offer a purchased item for
 * sale through its receipt and reclaim the failed payment with the paid card. They also add and
 * remove a wish-list entry from a detail screen, and check that rows still open after the host is
 * recreated.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.StripeTestPayments;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import quadatro.dialogs.IGISwitchDialog;
import quadatro.example.IGIHostTest;

public class IGIMyItemsPagerFragmentTest extends IGIHostTest {

    /**
     * Pages are looked up by class among the pager's child fragments. The result is null until the
     * pager has created that page, so callers poll for it.
     */
    private <F extends Fragment> F page(IGIMyItemsPagerFragment pager, Class<F> type) {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * The row is built fresh from the adapter rather than read from the screen, so it does not
     * need to be laid out.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private IGIMyItemsPagerFragment openMyItems() {
        // The menu action is passed straight to the events fragment, so no inflated menu is
        // needed.
        startHost().onOptionsItemSelected(new RoboMenuItem(R.id.action_my_items));
        waitFor(() -> top() instanceof IGIMyItemsPagerFragment && top().getView() != null);
        return (IGIMyItemsPagerFragment) top();
    }

    @Test
    public void myItemsOpenTheReceiptWhoseItemIsOfferedForSale() throws Exception {
        storedSession("tok-fan");
        IGIMyItemsPagerFragment pager = openMyItems();
        waitFor(() -> page(pager, IGIMyItemsFragment.class) != null);
        ListView list = page(pager, IGIMyItemsFragment.class).getView().findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("PAYMENT FAILED", row(list, 0, R.id.item_type_text_view));
        assertEquals("YOU PURCHASED", row(list, 1, R.id.item_type_text_view));

        // Position 1 is the purchase row; the view argument may be null because only the position
        // and id are used here.
        list.performItemClick(null, 1, 1);
        waitFor(() -> top() instanceof IGIReceiptFragment && top().getView() != null);
        IGIReceiptFragment receipt = (IGIReceiptFragment) top();
        assertEquals("$33.30", ((TextView) receipt.getView().findViewById(R.id.total_price_text_view)).getText().toString());
        waitFor(() -> receipt.transactions.size() == 4);
        receipt.onOptionsItemSelected(new RoboMenuItem(R.id.action_transaction_history));
        waitFor(() -> top() instanceof IGITransactionHistoryFragment);
        // Popping the history screen puts the receipt back on top for the offer steps.
        host.getSupportFragmentManager().popBackStackImmediate();

        receipt.getView().findViewById(R.id.offer_btn).performClick();
        AlertDialog price = (AlertDialog) waitForDialog("Enter your offer price");
        // The 50 typed here must reappear as the price of the offered item on the server.
        editTextOf(price).setText("50");
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog time = (AlertDialog) waitForDialog("Offer Time");
        // The second offer-time option is picked.
        time.getListView().performItemClick(null, 1, 1);
        idle();
        // Once a price and a time are set, clicking the offer button again asks for confirmation.
        top().getView().findViewById(R.id.offer_btn).performClick();
        ((IGISwitchDialog) waitForDialog("offer this item for Sale")).okBtn.performClick();
        waitFor(() -> top() instanceof IGIReceiptFragment);
        JSONArray market = server("GET", "demo/market_place/items.json", null).getJSONArray("event_items");
        // The offered item is read at index 1 of the server's marketplace list.
        assertEquals(50.0, market.getJSONObject(1).getDouble("price"), 0);
    }

    @Test
    public void aFailedPaymentIsReclaimedWithTheChosenCard() {
        StripeTestPayments.paid();
        storedSession("tok-fan");
        IGIMyItemsPagerFragment pager = openMyItems();
        waitFor(() -> page(pager, IGIMyItemsFragment.class) != null);
        ListView list = page(pager, IGIMyItemsFragment.class).getView().findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0, the failed payment, opens the reclaim screen instead of a receipt.
        list.performItemClick(null, 0, 0);
        waitFor(() -> top() instanceof IGIReclaimItemFragment && top().getView() != null);
        View reclaim = top().getView();
        // The card label comes from the paid Stripe customer and is filled in asynchronously.
        waitFor(() -> ((TextView) reclaim.findViewById(R.id.card_tv)).getText().toString().equals("Visa 4242"));

        reclaim.findViewById(R.id.reclaim_btn).performClick();
        waitFor(() -> "Reclaim Successful".equals(ShadowToast.getTextOfLatestToast()) && top() instanceof IGIMyItemsPagerFragment);
        // After the reclaim, the count stays at 2 while row 0 turns into a win.
        waitFor(() -> list.getAdapter().getCount() == 2 && row(list, 0, R.id.item_type_text_view).equals("YOU WON"));
    }

    @Test
    public void wishListAddAndRemoveFromAnItemAndItsPage() throws Exception {
        storedSession("tok-fan");
        startHost();
        IGIBidItemDetailFragment detail = openDetail("101", "2");
        View heart = detail.infoView.galleryView.findViewById(R.id.iv_add_to_wishlist);
        heart.performClick();
        waitFor(() -> detail.refItem.isWishlist);
        // Two wish-list entries after the add mean one was already seeded for the fan.
        assertEquals(2, serverGet("event_items/wishlists.json").getJSONArray("event_items").length());
        heart.performClick();
        waitFor(() -> !detail.refItem.isWishlist);

        // The detail screen is popped so that the events screen is on top to receive the menu
        // action.
        host.getSupportFragmentManager().popBackStackImmediate();
        top().onOptionsItemSelected(new RoboMenuItem(R.id.action_my_items));
        waitFor(() -> top() instanceof IGIMyItemsPagerFragment && top().getView() != null);
        IGIMyItemsPagerFragment pager = (IGIMyItemsPagerFragment) top();
        ((ViewPager) pager.getView()).setCurrentItem(2);
        waitFor(() -> page(pager, IGIWishListItemsFragment.class) != null && page(pager, IGIWishListItemsFragment.class).getView() != null);
        ListView wishList = page(pager, IGIWishListItemsFragment.class).getView().findViewById(R.id.list_view);
        waitFor(() -> wishList.getAdapter() != null && wishList.getAdapter().getCount() == 1);
        assertEquals("Meet the Team", row(wishList, 0, R.id.title_text_view));
        wishList.performItemClick(null, 0, 0);
        waitFor(() -> top() instanceof IGIRaffleItemDetailFragment && ((IGIRaffleItemDetailFragment) top()).refItem != null);
        assertEquals("Meet the Team", ((IGIRaffleItemDetailFragment) top()).refItem.title);
    }

    @Test
    public void myItemsStillOpenTheirReceiptsAfterTheHostIsRecreated() {
        storedSession("tok-fan");
        openMyItems();
        // Recreating destroys the activity, so host is read again from the controller.
        controller.recreate();
        host = controller.get();
        waitFor(() -> top() instanceof IGIMyItemsPagerFragment && top().getView() != null);
        IGIMyItemsPagerFragment pager = (IGIMyItemsPagerFragment) top();
        waitFor(() -> page(pager, IGIMyItemsFragment.class) != null && page(pager, IGIMyItemsFragment.class).getView() != null);
        ListView list = page(pager, IGIMyItemsFragment.class).getView().findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // A row click in the rebuilt pager must still reach a receipt.
        list.performItemClick(null, 1, 1);
        waitFor(() -> top() instanceof IGIReceiptFragment);
    }
}
