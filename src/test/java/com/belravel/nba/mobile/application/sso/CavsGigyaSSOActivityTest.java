/*
 * Walks the Gigya sign-on workflow, a ViewPager of question, login and registration pages, through
 * taps and typing. open builds the screen and waits for the pager's adapter. page resolves a view
 * inside the fragment of the current page, so every helper acts on whichever page is showing. The
 * tests cover a failed and then a good login, a registration followed by a refused second one with
 * the same email, the forgot-password dialog, and back navigation. Server answers come from the
 * sign-on setup started before each test.
 */
package com.belravel.nba.mobile.application.sso;

import static com.belravel.nba.mobile.accounts.SignOnTesting.dialogMessage;
import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.SignOnTesting;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.fenbenor.cavaliers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.SignOnServer;

@RunWith(RobolectricTestRunner.class)
public class CavsGigyaSSOActivityTest {

    /**
     * Set by open, which every test calls first; a second open replaces it with a new screen.
     */
    private CavsGigyaSSOActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        SignOnTesting.start();
    }

    private void open() {
        activity = Robolectric.buildActivity(CavsGigyaSSOActivity.class).setup().get();
        pager = activity.findViewById(R.id.view_pager);
        // The adapter is attached asynchronously, and page() casts and uses it, so nothing may
        // touch a page before this wait.
        waitFor("the workflow's pages", () -> pager.getAdapter() != null);
    }

    /** A view of the page shown. */
    private View page(int id) {
        // Asks the adapter for the fragment at the current index and searches that fragment's
        // view; requireView throws if the fragment has no view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).requireView().findViewById(id);
    }

    private void click(int id) {
        page(id).performClick();
        waitFor("the click", () -> true);
    }

    private void type(int id, String text) {
        ((EditText) page(id)).setText(text);
    }

    @Test
    public void memberSignsInWithAWrongThenTheRightPassword() {
        open();
        click(R.id.wgu_member_ask_yes);
        // Answering yes lands on index 2, the login page, titled Wine & Gold United.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Wine & Gold United", ((TextView) page(R.id.wgu_login_title)).getText().toString());

        type(R.id.gigya_login_email, "ann.fan@example.com");
        type(R.id.gigya_login_password, "wrong");
        click(R.id.gigya_login_btn);
        waitFor("the error", () -> dialogMessage() != null);
        assertEquals("The email or password is incorrect.", dialogMessage());
        assertFalse(activity.isFinishing());
        // A wrong password shows the error dialog, keeps the screen open and authenticates no one.
        assertFalse(BelravelAccountManager.isUserAuthenticated);

        // The error dialog is dismissed before the retry so that the next wait and assertion deal
        // with the dialog of the second attempt.
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.gigya_login_password, "WineAndGold16");
        click(R.id.gigya_login_btn);
        waitFor("the sign-in", () -> activity.isFinishing());
        assertTrue(BelravelAccountManager.isUserAuthenticated);
        // The good password signs in the account whose Yinz id is yz-1001 and enables the SETTINGS
        // feature.
        assertEquals("yz-1001", BelravelAccountManager.getYinzId());
        assertTrue(BelravelAccountManager.isFeatureAuthenticated(SSOConfigData.SSOFeatureType.SETTINGS));
    }

    private void fillRegistration(String email) {
        type(R.id.gigya_register_email, email);
        type(R.id.gigya_register_password, "Secret123");
        type(R.id.gigya_register_fname, "Cy");
        type(R.id.gigya_register_lname, "New");
        type(R.id.gigya_register_zip, "44115");
        ((Spinner) page(R.id.gigya_register_gender)).setSelection(1);
        // The terms box is clicked, not set checked, so its click listener runs as it would for a
        // user.
        click(R.id.gigya_terms_check);
    }

    @Test
    public void newFanRegistersOnceButNotTwiceWithTheSameEmail() {
        open();
        click(R.id.wgu_member_ask_no);
        click(R.id.wgu_member_ask_no);
        // Two "no" answers lead to index 3, the registration page, where the country spinner
        // starts on United States.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("US - United States", ((Spinner) page(R.id.gigya_register_country)).getSelectedItem());

        // An empty form is rejected by a dialog asking for an email before anything else.
        click(R.id.gigya_register_btn);
        waitFor("the check", () -> dialogMessage() != null);
        assertEquals("Please enter an email address", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // nanoTime makes the email new on each run, so the first registration is not refused as a
        // duplicate.
        String email = "cy.new" + System.nanoTime() + "@example.com";
        fillRegistration(email);
        ((DatePicker) page(R.id.gigya_register_dob)).updateDate(1990, 2, 5);
        click(R.id.gigya_register_btn);
        waitFor("the registration", () -> activity.isFinishing());
        assertTrue(BelravelAccountManager.isUserAuthenticated);
        ProfileData profile = BelravelAccountManager.getProfileSegmentObservable("GIGYA").toBlocking().first();
        assertEquals("3", profile.get("gigya_birth_month").value);

        open();
        // The second screen opens straight on the registration page, index 3, without the
        // questions being answered again.
        assertEquals(3, pager.getCurrentItem());
        fillRegistration(email);
        // This time no birth date is set; the refusal asserted below is the duplicate-email
        // message.
        click(R.id.gigya_register_btn);
        waitFor("the refusal", () -> dialogMessage() != null);
        assertEquals("An account with this email already exists.", dialogMessage());
        assertFalse(activity.isFinishing());
    }

    private AlertDialog forgotPassword(String email) {
        // The forgot-password link on the login page opens an AlertDialog, taken as the latest
        // dialog.
        click(R.id.gigya_login_forgot_pass);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cavs_forgot_password_email)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closes after either answer, so the caller checks the outcome through a toast
        // or the server's record.
        waitFor("the answer", () -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void forgotPasswordSendsTheResetOfAValidEmailOnly() {
        open();
        click(R.id.wgu_member_ask_no);
        // "No" then "yes" also reaches the login page, index 2.
        click(R.id.wgu_member_ask_yes);
        assertEquals(2, pager.getCurrentItem());

        forgotPassword("not-an-email");
        // An address that is not an email gets the gigya_toast_msg_text toast.
        assertEquals(activity.getString(R.string.gigya_toast_msg_text), ShadowToast.getTextOfLatestToast());

        // Records the count first, so the new reset is the entry at that index: e.g. with 4
        // earlier resets, it is entry 4.
        int sent = SignOnServer.SENT_RESETS.size();
        forgotPassword("Bo.Web@example.com");
        waitFor("the reset mail", () -> SignOnServer.SENT_RESETS.size() > sent);
        assertEquals("bo.web@example.com", SignOnServer.SENT_RESETS.get(sent));
    }

    @Test
    public void backStepsBackThroughTheAnsweredQuestions() {
        open();
        click(R.id.wgu_member_ask_no);
        click(R.id.wgu_member_ask_no);
        // Back goes to the page of the previously answered question, not to index minus one. Two
        // "no" answers reached 3, and back gives 1, then 0.
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        click(R.id.wgu_member_ask_yes);
        // After "yes" from index 0 reached 2, one back returns to 0, and a back at 0 finishes the
        // screen.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
