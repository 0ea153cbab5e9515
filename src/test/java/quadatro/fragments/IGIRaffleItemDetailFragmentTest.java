/*
 * Drives the raffle item detail screen through the host test harness, covering a paid entry of
 * several tickets and a free entry that needs a referral code. Both tests call
 * StripeTestPayments.paid, pass a token to storedSession and start the host before opening event
 * item 104 or 107 with item type 6. They wait for the saved card before any join press, and read
 * the outcomes from dialog texts and the server.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.StripeTestPayments;

import org.junit.Test;

import quadatro.dialogs.IGISwitchDialog;
import quadatro.example.IGIHostTest;

public class IGIRaffleItemDetailFragmentTest extends IGIHostTest {

    @Test
    public void enteringWithAChosenQuantity() throws Exception {
        StripeTestPayments.paid();
        storedSession("tok-fan");
        startHost();
        IGIRaffleItemDetailFragment detail = openDetail("104", "6");
        waitForSavedCard();
        // Every info row is built straight from the adapter and any plus button on it is clicked.
        // The confirm text "Get 2" and the server count of 2 expect these clicks to raise the
        // quantity from its default of 1 to 2.
        for (int i = 0; i < detail.infoView.infoAdapter.getCount(); i++) {
            View row = detail.infoView.infoAdapter.getView(i, null, detail.infoView.listView);
            if (row.findViewById(R.id.plus_btn) != null) row.findViewById(R.id.plus_btn).performClick();
        }

        detail.getView().findViewById(R.id.join_btn).performClick();
        ((IGISwitchDialog) waitForDialog("Get 2 sweepstakes entries?")).okBtn.performClick();
        waitForDialog("Sweepstakes entry successful");
        assertEquals(2, serverGet("event_items/event_item_id.json?event_item_id=104").getJSONObject("event_item").getInt("raffle_joined_count"));
    }

    @Test
    public void aFreeEntryNeedsAValidReferralCodeAndIsGivenOnce() {
        StripeTestPayments.paid();
        storedSession("tok-fan");
        startHost();
        IGIRaffleItemDetailFragment detail = openDetail("107", "6");
        waitForSavedCard();
        enterWithCode(detail, "NOPE");
        waitForDialog("Invalid referral code.");
        enterWithCode(detail, "BOB2024");
        waitForDialog("Sweepstakes entry successful");

        // A third join press must be refused because the free entry was already given, so a valid
        // code grants it only once per item.
        detail.getView().findViewById(R.id.join_btn).performClick();
        waitForDialog("You already got the free sweepstakes entry.");
    }

    /**
     * Presses join and confirms the single-entry dialog. It then types the code into the referral
     * prompt and presses the prompt's positive button, leaving the caller to wait for the dialog
     * that results.
     */
    private void enterWithCode(IGIRaffleItemDetailFragment detail, String code) {
        detail.getView().findViewById(R.id.join_btn).performClick();
        ((IGISwitchDialog) waitForDialog("Get 1 sweepstakes entry?")).okBtn.performClick();
        AlertDialog prompt = (AlertDialog) waitForDialog("Referral Code Required");
        editTextOf(prompt).setText(code);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
