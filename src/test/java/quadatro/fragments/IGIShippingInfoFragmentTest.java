/*
 * Exercises the shipping info form, which is reached from settings row 9. The tests cover the
 * postal-code lookup, the zip check on save and how the full name is split for the server. Both
 * tests start a signed-in host and type into the form's fields directly. They then wait rather
 * than assert at once, because city and state are filled after the lookup answers, and saving
 * returns to settings only after the update.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.igotitinc.igilibraryv2.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import quadatro.example.IGIHostTest;

public class IGIShippingInfoFragmentTest extends IGIHostTest {

    @Test
    public void postalCodeFillsCityAndStateAndAnInvalidOneIsRefused() throws Exception {
        storedSession("tok-fan");
        startHost().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        waitFor(() -> top() instanceof IGISettingsFragment && top().getView() != null);
        ListView settings = top().getView().findViewById(R.id.listView2);
        settings.performItemClick(null, 9, 9);
        waitFor(() -> top() instanceof IGIShippingInfoFragment && top().getView() != null);
        IGIShippingInfoFragment shipping = (IGIShippingInfoFragment) top();
        assertEquals("Ann Lee", shipping.fullNameTV.getText().toString());

        // An unknown five-digit code is answered with a toast. A three-digit code gets past typing
        // but is refused on save with the five-digit dialog, so the lookup and the save check are
        // each covered.
        shipping.zipTV.setText("99999");
        waitFor(() -> "Invalid postal code".equals(ShadowToast.getTextOfLatestToast()));
        shipping.zipTV.setText("123");
        shipping.saveBtn.performClick();
        waitForDialog("Please enter a valid 5 digit zip code.");

        // A known code must fill city and state before the address is typed and saved. After the
        // return to settings, the zip must show in the server profile and the address line in the
        // manager's current shipping address.
        shipping.zipTV.setText("10001");
        waitFor(() -> shipping.cityTV.getText().toString().equals("New York") && shipping.stateTV.getText().toString().equals("NY"));
        ((EditText) shipping.getView().findViewById(R.id.address_text_view)).setText("5 Park Ave");
        shipping.saveBtn.performClick();
        waitFor(() -> top() instanceof IGISettingsFragment);
        assertEquals("10001", serverGet("users/profile.json").getJSONObject("user").getJSONObject("shipping_address").getString("zip"));
        assertEquals("5 Park Ave", quadatro.model.IGIManager.getInstance().currentUserShippingAddress().address_line1);
    }

    @Test
    public void aFullNameOfThreeWordsKeepsTheLastTwoAsTheLastName() throws Exception {
        storedSession("tok-fan");
        startHost().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        waitFor(() -> top() instanceof IGISettingsFragment && top().getView() != null);
        ((ListView) top().getView().findViewById(R.id.listView2)).performItemClick(null, 9, 9);
        waitFor(() -> top() instanceof IGIShippingInfoFragment && top().getView() != null);
        IGIShippingInfoFragment shipping = (IGIShippingInfoFragment) top();

        // A three-word name is split so that its first word becomes first_name and the other two
        // words, joined by a space, become last_name.
        shipping.fullNameTV.setText("Ann Marie Lee");
        shipping.zipTV.setText("10001");
        waitFor(() -> shipping.cityTV.getText().toString().equals("New York"));
        ((EditText) shipping.getView().findViewById(R.id.address_text_view)).setText("5 Park Ave");
        shipping.saveBtn.performClick();
        waitFor(() -> top() instanceof IGISettingsFragment);
        assertEquals("Ann", serverGet("users/profile.json").getJSONObject("user").getString("first_name"));
        assertEquals("Marie Lee", serverGet("users/profile.json").getJSONObject("user").getString("last_name"));
    }
}
