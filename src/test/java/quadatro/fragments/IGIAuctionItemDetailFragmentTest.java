package quadatro.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.StripeTestPayments;

import org.junit.Test;

import quadatro.dialogs.IGISwitchDialog;
import quadatro.example.IGIHostTest;

public class IGIAuctionItemDetailFragmentTest extends IGIHostTest {

    @Test
    public void joiningARoundOnceOnly() throws Exception {
        StripeTestPayments.paid();
        storedSession("tok-fan");
        startHost();
        IGIAuctionItemDetailFragment detail = openDetail("103", "5");
        waitForSavedCard();
        Button join = detail.getView().findViewById(R.id.join_btn);
        assertEquals("Join Auction", join.getText().toString());

        join.performClick();
        ((IGISwitchDialog) waitForDialog("join auction for $ 10.00")).okBtn.performClick();
        waitForDialog("Thanks for your bid!");
        assertEquals("Round 1 Joined", join.getText().toString());
        assertEquals(1, serverItem("103").getJSONObject("current_auction").getInt("users_count"));

        join.performClick();
        waitForDialog("You are already enrolled in this round.");
    }
}
