/*
 * Covers the IGIManager singleton across start-up, sign-in, sign-up, guest sessions and push
 * notifications, using the host test harness and a local server. All tests share the manager's
 * state through getInstance. Errors come back as JSONObjects in callbacks and are read with
 * getErrorMessage. Login and sign-up start from the prompt that a detail fragment's
 * showLoginSignUpPrompt opens. The push test turns payload maps into notifications, and
 * notification extras back into fragments.
 */
package quadatro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.igotitinc.igilibraryv2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import quadatro.example.IGIExampleActivity;
import quadatro.example.IGIHostTest;
import quadatro.fragments.IGIBaseDetailViewFragment;
import quadatro.fragments.IGIBidItemDetailFragment;
import quadatro.fragments.IGIBuyItemDetailFragment;
import quadatro.fragments.IGIAuctionItemDetailFragment;
import quadatro.fragments.IGIDiscountItemDetailFragment;
import quadatro.fragments.IGIEventsFragment;
import quadatro.fragments.IGIMyItemsPagerFragment;
import quadatro.fragments.IGIRaffleItemDetailFragment;
import quadatro.fragments.IGISignUpFragment;

public class IGIManagerTest extends IGIHostTest {

    @Test
    public void startUpRestoresTheStoredSessionAndCompanySettings() {
        // Given only a stored token, start-up must restore the user and the company's Stripe key
        // with no login step.
        storedSession("tok-fan");
        startHost();
        assertEquals("fan@example.com", IGIManager.getInstance().currentUser.email);
        assertEquals("pk_test_quadatro_local", IGIManager.getInstance().stripeKey);
    }

    @Test
    public void initializeRefusesMissingArguments() {
        // The one-slot array lets the lambda hand the error out. The asserts right after each
        // initialize call expect the callback to have run already, once for a null key and once
        // for a mode other than the sandbox constant.
        JSONObject[] error = new JSONObject[1];
        IGIManager.getInstance().initialize(null, IGIManager.QUADATRO_SANDBOX_MODE, "demo", RuntimeEnvironment.getApplication(), (o, e) -> error[0] = e);
        assertEquals("API key cannot be Null. Please provide a valid API key.", IGIManager.getInstance().getErrorMessage(error[0]));
        IGIManager.getInstance().initialize("key", "LIVE", "demo", RuntimeEnvironment.getApplication(), (o, e) -> error[0] = e);
        assertTrue(IGIManager.getInstance().getErrorMessage(error[0]).startsWith("Invalid SDK mode provided."));
    }

    /**
     * Opens the prompt, waits for it by its text and fills both fields. The caller chooses which
     * button to press.
     */
    private Dialog loginPrompt(IGIBaseDetailViewFragment detail, String email, String password) {
        detail.showLoginSignUpPrompt();
        Dialog prompt = waitForDialog("To bid on items");
        ((EditText) prompt.findViewById(R.id.email_field)).setText(email);
        ((EditText) prompt.findViewById(R.id.password_field)).setText(password);
        return prompt;
    }

    @Test
    public void logInFromTheDetailPromptRefusesAWrongPasswordAndUploadsThePushToken() {
        startHost();
        // No token is recorded as uploaded before login, so the later wait shows that a good login
        // uploads the device token set here.
        IGIManager.getInstance().setDeviceToken("fcm-1");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", IGIDataManager.getLastUploadedFcmToken(context));
        IGIBaseDetailViewFragment detail = open(IGIManager.getInstance().getItemDetailFragment("101", "2"));

        ((androidx.appcompat.app.AlertDialog) loginPrompt(detail, "fan@example.com", "wrong-pass")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog("Invalid email or password.");
        assertNull(IGIManager.getInstance().currentUser);

        ((androidx.appcompat.app.AlertDialog) loginPrompt(detail, "fan@example.com", "secret123")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> IGIManager.getInstance().currentUser != null && "fcm-1".equals(IGIDataManager.getLastUploadedFcmToken(context)));
        assertEquals("tok-fan", IGIDataManager.getAccessToken(context));
    }

    @Test
    public void signUpChecksThePasswordAndARepeatedEmail() {
        startHost();
        IGIBaseDetailViewFragment detail = open(IGIManager.getInstance().getItemDetailFragment("101", "2"));
        ((androidx.appcompat.app.AlertDialog) loginPrompt(detail, "", "")).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> top() instanceof IGISignUpFragment && top().getView() != null);
        Fragment signUp = top();
        String[][] fields = {{"email", "fan@example.com"}, {"firstname", "Cy"}, {"lastname", "Dee"}, {"password", "short"}, {"repeat_password", "short"}};
        // Each field id is looked up by its key plus _field, so one loop fills all five fields.
        for (String[] f : fields) {
            ((EditText) signUp.getView().findViewById(host.getResources().getIdentifier(f[0] + "_field", "id", host.getPackageName()))).setText(f[1]);
        }
        // A five-letter password is refused before any terms dialog. With a long password, an
        // email that is already registered passes the local checks and the terms dialog, but the
        // server refuses it. A fresh email then completes sign-up.
        signUp.getView().findViewById(R.id.signup_btn).performClick();
        waitForDialog("Password should be at least 8 characters long.");

        ((EditText) signUp.getView().findViewById(R.id.password_field)).setText("longenough");
        ((EditText) signUp.getView().findViewById(R.id.repeat_password_field)).setText("longenough");
        signUp.getView().findViewById(R.id.signup_btn).performClick();
        ((android.app.AlertDialog) waitForDialog("you agree to the Terms")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog("Email has already been taken.");

        ((EditText) signUp.getView().findViewById(R.id.email_field)).setText("cy@example.com");
        signUp.getView().findViewById(R.id.signup_btn).performClick();
        ((android.app.AlertDialog) waitForDialog("you agree to the Terms")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> IGIManager.getInstance().currentUser != null);
        assertEquals("cy@example.com", IGIManager.getInstance().currentUser.email);
    }

    @Test
    public void guestSessionStartsWithAnEmailButNotOnAnAccountWithPassword() {
        startHost();
        Object[] result = new Object[2];
        // A guest session for an email that already has a password account is refused with a
        // log-in message. A new email becomes the current user and ends the need to log in. Slot 1
        // holds the error and slot 0 the result, and each is waited for.
        IGIManager.getInstance().startUserSession("Guest", "Fan", "fan@example.com", null, "5550111", (o, e) -> result[1] = e);
        waitFor(() -> result[1] != null);
        assertEquals("An account with this email exists. Please log in.", IGIManager.getInstance().getErrorMessage((JSONObject) result[1]));
        IGIManager.getInstance().startUserSession("Guest", "Fan", "guest@example.com", null, "5550111", (o, e) -> result[0] = o);
        waitFor(() -> result[0] != null);
        assertEquals("guest@example.com", IGIManager.getInstance().currentUser.email);
        assertFalse(IGIManager.getInstance().needsLogin());
    }

    @Test
    public void pushPayloadsBecomeNotificationsThatOpenTheirScreens() {
        storedSession("tok-fan");
        startHost();
        // Each row holds a push type, an event item id, an item type and the fragment that tapping
        // its notification must open.
        Object[][] cases = {
                {"bid_placed", "101", "2", IGIBidItemDetailFragment.class}, {"new_auction", "103", "5", IGIAuctionItemDetailFragment.class},
                {"custom_notification", "104", "6", IGIRaffleItemDetailFragment.class}, {"new_item_available", "105", "7", IGIDiscountItemDetailFragment.class},
                {"loser_recommended_buy", "102", null, IGIBuyItemDetailFragment.class}, {"winner_bid", null, null, IGIMyItemsPagerFragment.class},
                {"not_set", null, null, IGIEventsFragment.class}};
        for (Object[] c : cases) {
            Map<String, String> data = new HashMap<>();
            data.put("type", (String) c[0]);
            data.put("message", "News about " + c[0]);
            // When the item type is null the id goes under recommended_event_item_id, as for the
            // buy row; the last two rows put a null id there.
            data.put(c[2] == null ? "recommended_event_item_id" : "event_item_id", (String) c[1]);
            data.put("item_type", (String) c[2]);
            // Every row must be accepted. Its notification tap must carry the manager's action,
            // target the given activity, and have extras that resolve to the expected fragment.
            assertTrue(IGIManager.getInstance().handleRemoteMessage(data, IGIExampleActivity.class));
            Intent tap = notificationTap();
            assertEquals(IGIManager.IGI_NOTIFICATION_ACTION, tap.getAction());
            assertEquals(IGIExampleActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(c[3], IGIManager.getInstance().getFragmentForPushPayload(tap.getExtras()).getClass());
        }
        // A type without a message is not taken as an IGI payload.
        Bundle noMessage = new Bundle();
        noMessage.putString("type", "bid_placed");
        assertFalse(IGIManager.getInstance().isIGIPayload(noMessage));

        // "View" in the alert prompt hands the payload's screen to the host, which shows it
        Bundle payload = new Bundle();
        payload.putString("type", "bid_placed");
        payload.putString("message", "You have been outbid");
        payload.putString("event_item_id", "101");
        payload.putString("item_type", "2");
        Fragment[] shown = new Fragment[1];
        // The positive button hands the fragment to the callback. The test then opens it and waits
        // for the item to load.
        IGIManager.getInstance().getAlertPrompt(host, payload, f -> shown[0] = f).show();
        ((android.app.AlertDialog) waitForDialog("You have been outbid")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown[0] != null);
        IGIBidItemDetailFragment detail = (IGIBidItemDetailFragment) open(shown[0]);
        waitFor(() -> detail.refItem != null);
        assertEquals("Signed Game Ball", detail.refItem.title);
    }
}
