/*
 * Runs the example host activity under Robolectric and checks three paths: activity results are
 * routed either to the payment flow or to the image picker callback, a handled remote message
 * followed by a notification tap opens the matching item detail screen on a cold start or through
 * a new intent, and a host stopped before the settings arrive still reaches the events screen once
 * resumed. Each test prepares state first and then polls with waitFor, because the checked
 * conditions are met asynchronously.
 */
package quadatro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.StripeTestPayments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

import quadatro.fragments.IGIAuctionItemDetailFragment;
import quadatro.fragments.IGIBidItemDetailFragment;
import quadatro.fragments.IGISettingsFragment;
import quadatro.model.IGIManager;

public class IGIExampleActivityTest extends IGIHostTest {

    @Test
    public void paymentMethodResultsForwardedByTheHostReachThePaymentSession() {
        // The customer must hold a card before settings open, so the first card count observed is
        // 1.
        StripeTestPayments.paid();
        storedSession("tok-fan");
        startHost().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        waitFor(() -> top() instanceof IGISettingsFragment);
        // This wait ensures the payment session has loaded before the result below is delivered.
        waitFor(() -> IGIManager.getInstance().currentUser.ccCount == 1);

        // a card chosen in the payment method selection comes back as the host's activity result
        StripeTestPayments.paidWith("card_second");
        // The request code 3003 with no data is expected to make the session reload the customer
        // and raise the count to 2.
        host.onActivityResult(3003, Activity.RESULT_OK, null);
        waitFor(() -> IGIManager.getInstance().currentUser.ccCount == 2);
        // other request codes go to the image picker's callback
        int[] picked = new int[1];
        // A one-element array lets the lambda record the request code it receives.
        IGIManager.getInstance().onImagePickerResultCallback = (requestCode, resultCode, data) -> picked[0] = requestCode;
        host.onActivityResult(42, Activity.RESULT_OK, null);
        assertEquals(42, picked[0]);
    }

    @Test
    public void aTappedItemNotificationStartsTheHostOnThatItem() throws Exception {
        storedSession("tok-fan");
        startHost();
        // The host is fully destroyed, so the tap below must start a fresh activity.
        controller.pause().stop().destroy();
        assertTrue(IGIManager.getInstance().handleRemoteMessage(Map.of("type", "bid_placed", "message", "You have been outbid",
                "event_item_id", "101", "item_type", "2"), IGIExampleActivity.class));

        // The intent comes from notificationTap, so the new host opens on the item from the last
        // handled message, item 101.
        controller = Robolectric.buildActivity(IGIExampleActivity.class, notificationTap()).setup();
        host = controller.get();
        waitFor(() -> top() instanceof IGIBidItemDetailFragment && ((IGIBidItemDetailFragment) top()).refItem != null);
        assertEquals("Signed Game Ball", ((IGIBidItemDetailFragment) top()).refItem.title);

        // a tap while the host runs reaches it as a new intent (singleTop brings no second host)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, host.getPackageManager().getActivityInfo(host.getComponentName(), 0).launchMode);
        // The message uses item type 5, so an auction detail screen is expected rather than a bid
        // detail screen.
        IGIManager.getInstance().handleRemoteMessage(Map.of("type", "new_auction", "message", "Round 1 is open",
                "event_item_id", "103", "item_type", "5"), IGIExampleActivity.class);
        controller.newIntent(notificationTap());
        waitFor(() -> top() instanceof IGIAuctionItemDetailFragment && ((IGIAuctionItemDetailFragment) top()).refItem != null);
    }

    @Test
    public void aHostStoppedBeforeTheSettingsArriveShowsTheEventsWhenItComesBack() {
        // Clearing the key lets the wait below detect when the settings have arrived.
        IGIManager.getInstance().stripeKey = null;
        // The host is stopped before the settings load completes.
        controller = Robolectric.buildActivity(IGIExampleActivity.class).create().start().resume().pause().stop();
        host = controller.get();
        waitFor(() -> IGIManager.getInstance().stripeKey != null);
        // Restarting after the key is set should show the events screen.
        controller.restart().resume();
        waitFor(() -> top() instanceof quadatro.fragments.IGIEventsFragment);
    }
}
