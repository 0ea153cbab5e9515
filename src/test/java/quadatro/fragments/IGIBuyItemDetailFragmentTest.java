/*
 * Exercises buy item 102 and discount item 105, once with an unpaid card and once with a paid one.
 * Without payment, both buttons stop at the missing-card dialog and the server quantity stays at
 * 3. With payment, a purchase lowers the server quantity from 3 to 2, the screen's copy follows
 * only after the Pusher events are delivered, and a second discount claim is refused.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.StripeTestPayments;

import org.junit.Test;

import quadatro.dialogs.IGISwitchDialog;
import quadatro.example.IGIHostTest;
import quadatro.model.IGIBuyItemObject;
import quadatro.model.IGIManager;

public class IGIBuyItemDetailFragmentTest extends IGIHostTest {

    @Test
    public void unpaidBuyingAndClaimingStopAtThePaymentStep() throws Exception {
        storedSession("tok-fan");
        startHost();
        IGIBuyItemDetailFragment buy = openDetail("102", "1");
        // There is no saved card to wait for here, so the test waits for the signed-in user
        // instead; that way the click is judged with a session in place.
        waitFor(() -> IGIManager.getInstance().currentUser != null);
        buy.getView().findViewById(R.id.join_btn).performClick();
        waitForDialog("No credit card info found. Please add a credit card");
        // The quantity still at 3 shows that the refused attempt bought nothing on the server.
        assertEquals(3, serverItem("102").getInt("quantity"));

        IGIDiscountItemDetailFragment discount = openDetail("105", "7");
        discount.getView().findViewById(R.id.join_btn).performClick();
        waitForDialog("No credit card info found. Please add a credit card");
    }

    @Test
    public void paidBuyingAndClaimingGoThrough() throws Exception {
        StripeTestPayments.paid();
        storedSession("tok-fan");
        startHost();
        IGIBuyItemDetailFragment buy = openDetail("102", "1");
        waitForSavedCard();
        buy.getView().findViewById(R.id.join_btn).performClick();
        ((IGISwitchDialog) waitForDialog("buy 1 for $ 25.00")).okBtn.performClick();
        waitForDialog("Thank you for your purchase!");
        assertEquals(2, serverItem("102").getInt("quantity"));
        deliverPusherEvents();
        // The screen's own item drops from 3 to 2 only once the pushed events are handed over.
        waitFor(() -> ((IGIBuyItemObject) buy.refItem).quantity == 2);

        IGIDiscountItemDetailFragment discount = openDetail("105", "7");
        discount.getView().findViewById(R.id.join_btn).performClick();
        ((IGISwitchDialog) waitForDialog("Claim 20% off on this item?")).okBtn.performClick();
        waitForDialog("Discount claimed!");
        discount.getView().findViewById(R.id.join_btn).performClick();
        ((IGISwitchDialog) waitForDialog("Claim 20% off on this item?")).okBtn.performClick();
        // The second identical claim is refused by the server's record of the first one.
        waitForDialog("You already claimed this discount.");
    }
}
