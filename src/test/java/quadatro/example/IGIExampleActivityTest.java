package quadatro.example;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.StripeTestPayments;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import quadatro.fragments.IGISettingsFragment;
import quadatro.model.IGIManager;

public class IGIExampleActivityTest extends IGIHostTest {

    @Test
    public void paymentMethodResultsForwardedByTheHostReachThePaymentSession() {
        StripeTestPayments.paid();
        storedSession("tok-fan");
        startHost().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        waitFor(() -> top() instanceof IGISettingsFragment);
        waitFor(() -> IGIManager.getInstance().currentUser.ccCount == 1);

        // a card chosen in the payment method selection comes back as the host's activity result
        StripeTestPayments.paidWith("card_second");
        host.onActivityResult(3003, Activity.RESULT_OK, null);
        waitFor(() -> IGIManager.getInstance().currentUser.ccCount == 2);
        // other request codes go to the image picker's callback
        int[] picked = new int[1];
        IGIManager.getInstance().onImagePickerResultCallback = (requestCode, resultCode, data) -> picked[0] = requestCode;
        host.onActivityResult(42, Activity.RESULT_OK, null);
        assertEquals(42, picked[0]);
    }
}
