/*
 * Opens the marketplace from the host and taps its single item. It checks the detail screen's
 * title and that opening the item raised its watch count on the server to 1. It then opens recent
 * transactions and checks that the newest of its four cards is a listing.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import org.junit.Test;

import quadatro.example.IGIHostTest;
import quadatro.model.IGIManager;

public class IGIMarketplaceFragmentTest extends IGIHostTest {

    @Test
    public void marketplaceItemsOpenTheirDetailAndRecentTransactionsShowNewestFirst() throws Exception {
        startHost();
        IGIMarketplaceFragment market = open(IGIManager.getInstance().getMarketplaceFragment());
        RecyclerView grid = market.getView().findViewById(R.id.my_recycler_view);
        // Waiting for the view holder ensures position 0 is laid out before it is clicked.
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> top() instanceof IGIBuyItemDetailFragment && ((IGIBuyItemDetailFragment) top()).refItem != null);
        assertEquals("Dunk of the Year", ((IGIBuyItemDetailFragment) top()).refItem.title);
        // The count is polled because the watch request answers after the screen has already
        // appeared.
        waitFor(() -> serverItem("201").getInt("watch_count") == 1);

        IGIRecentTransactionsFragment recent = open(IGIManager.getInstance().getRecentTransactionsFragment());
        RecyclerView cards = recent.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> cards.getAdapter().getItemCount() == 4 && cards.findViewHolderForAdapterPosition(0) != null);
        assertEquals("LISTED", ((TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.transaction_type_text_view)).getText().toString());
    }
}
