/*
 * Builds a shipping-address form whose country picker lists the platform's ISO countries as
 * default-locale names, minus an exclusion list, and prefills the name and any stored address from
 * the shared manager's current user. When the postal code reaches the expected length, a lookup
 * fills city and state on the main thread. The length is six characters when the country field
 * shows Canada's display name and five otherwise. Saving validates the fields, then chains two
 * requests: the profile update (name split into first and last, phone, country) and, only after
 * that succeeds, the shipping address update. When both succeed, the optional callback is told
 * true and the fragment pops itself off the back stack; any error response shows the first entry
 * of its "errors" array.
 */
package quadatro.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIAddress;
import quadatro.model.IGIManager;
import quadatro.model.IGIUserObject;
import quadatro.support.IGIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIShippingInfoFragment extends IGIBaseFragment {

    EditText fullNameTV;
    EditText address1TV;
    EditText address2TV;
    EditText cityTV;
    EditText stateTV;
    EditText zipTV;
    EditText countryTV;
    TextInputLayout countryTvLayout;
    EditText phoneNumberTV;
    ArrayList<String> countryList;
    Button saveBtn;

    /**
     * Notified only after the shipping address save succeeds; may stay null, in which case the
     * save still completes and pops the screen.
     */
    private IGIShipmentCallback callback;

    public void setCallback(IGIShipmentCallback callback){
        this.callback = callback;
    }

    /**
     * The code here only ever passes true, once both the profile and the address requests have
     * succeeded.
     */
    public interface IGIShipmentCallback{
        void responseReceived(boolean value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_igishipping_info,container, false);
        title = "Update Your Information";
        fullNameTV = view.findViewById(R.id.fullname_text_view);
        address1TV = view.findViewById(R.id.address_text_view);
        address2TV = view.findViewById(R.id.address1_text_view);
        cityTV = view.findViewById(R.id.city_text_view);
        stateTV = view.findViewById(R.id.state_text_view);
        zipTV = view.findViewById(R.id.zipcode_text_view);
        countryTvLayout = view.findViewById(R.id.country_text_layout);
        countryTV = view.findViewById(R.id.country_text_view);
        phoneNumberTV = view.findViewById(R.id.phone_text_view);
        saveBtn = view.findViewById(R.id.save_btn);

        countryList = new ArrayList<>();
        // Each two-letter ISO code becomes a display name in the device's default locale. Those
        // names are what the picker and the saved country use.
        String[] locales = Locale.getISOCountries();
        // Entries are compared by exact, case-sensitive string equality, so a spelling that
        // differs from every platform name for a country excludes nothing.
        ArrayList<String> excludedCountryList = new ArrayList<>(Arrays.asList("Congo-Kinshasa","North Korea", "Cuba", "Nicaragua","Libya", "Iran","Iraq","DRC", "Burundi", "Central African Republic", "Belarus", "Burma", "Sudan", "Syria","Lebanon", "Mali", "Ukraine", "Russia", "Somalia", "Venezuela", "Yemen", "Zimbabwe", "CD", "MM"));

        for (String countryCode: locales) {
            // An empty language with only a country code makes getDisplayCountry return just the
            // country's name.
            Locale locale = new Locale("", countryCode);
            String country = locale.getDisplayCountry();

            // An entry excludes a country when it equals its ISO code, its default-locale name or
            // its English name.
            if(excludedCountryList.contains(country) || excludedCountryList.contains(locale.getDisplayCountry(Locale.ENGLISH)) || excludedCountryList.contains(countryCode)){
                continue;
            }

            countryList.add(country);
        }

        // Natural String order compares UTF-16 code units, not locale collation, so a name
        // starting with an accented letter such as "Åland Islands" sorts after "Zambia".
        Collections.sort(countryList);
        // The first sorted name is the default country until the user picks one or a stored
        // address replaces it; this needs the list to be non-empty.
        countryTV.setText(countryList.get(0));

        IGIUserObject currentUser = IGIManager.getInstance().currentUser;
        if (currentUser != null)
        {
            // Joins whichever names are non-empty: "Ana" with an empty last name gives "Ana " with
            // a trailing space, which the save step trims away; both fields must be non-null.
            String fullname = (currentUser.firstname.length() > 0 ? currentUser.firstname + " ": "") + (currentUser.lastname.length() > 0 ? currentUser.lastname: "");
            fullNameTV.setText(fullname);
        }

        // Both the layout and the inner text field open the picker, so a tap on either part of the
        // control works.
        countryTvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker();
            }
        });

        countryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only valid input starts the two-step save; on invalid input an alert has already
                // been shown.
                if (isInputValid()){
                    updateUserProfileAttributes();
                }
            }
        });

        // Runs before the postal-code watcher is attached, so filling the stored zip here does not
        // start a lookup; it also overrides the default country and the name set above.
        if (IGIManager.getInstance().currentUserShippingAddress() != null){
            loadShipmentAddress();
        }

        zipTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Compared against Canada's name in the current default locale, the same form the
                // picker stores. The watcher fires on every edit, so a lookup runs each time the
                // length becomes exactly 6 or 5: typing "9021" then "0" gives "90210" and one
                // lookup.
                if (countryTV.getText().length() > 0 && countryTV.getText().toString().equals(new Locale("", "CA").getDisplayCountry())){
                    if (zipTV.getText().toString().length() == 6){
                        IGIManager.getInstance().getDetailsByPostalCode(zipTV.getText().toString(), postalCodeResponse);
                    }
                }
                else{
                    if (zipTV.getText().toString().length() == 5){
                        IGIManager.getInstance().getDetailsByPostalCode(zipTV.getText().toString(), postalCodeResponse);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    /**
     * A non-null response is an error whose "errors" array supplies the message; otherwise the
     * object is a JSONObject carrying either "error" or both "state" and "city".
     */
    IGIManagerCallback postalCodeResponse = new IGIManagerCallback() {
        @Override
        public void responseReceived(Object object, JSONObject response) {
            if (response != null)
            {
                try {
                    IGIUtils.showPromptForTitleAndMessage("Error", (String) response.getJSONArray("errors").get(0),getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            else {
                final JSONObject data = (JSONObject) object;
                try {
                    if (data.has("error")){
                        Toast.makeText(getContext(), data.getString("error"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // getString throws JSONException when either key is missing, so neither field
                    // is filled unless both values are present.
                    final String state = data.getString("state");
                    final String city = data.getString("city");
                    // The field updates are posted to the main looper so they run on the main
                    // thread whichever thread delivers the callback.
                    Handler handler = new Handler(getContext().getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stateTV.setText(state);
                            cityTV.setText(city);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Shows at most one alert and returns false at the first failed check; true lets the save
     * begin.
     */
    private boolean isInputValid(){
        String fullName = fullNameTV.getText().toString();
        String phoneNumber = phoneNumberTV.getText().toString();
        String address1 = address1TV.getText().toString();
        String address2 = address1TV.getText().toString();
        String city = cityTV.getText().toString();
        String state = stateTV.getText().toString();
        String zip = zipTV.getText().toString();

        if ( fullName.isEmpty() ||  phoneNumber.isEmpty() || address1.isEmpty() || address2.isEmpty() || city.isEmpty() || state.isEmpty() || zip.isEmpty()){
            IGIUtils.showPromptForTitleAndMessage("Alert!","All fields are required.", getActivity());
            return false;
        }
        // Only length is checked: "1234" fails, while "12345" and a six-character Canadian code
        // both pass.
        if (zip.length() < 5){
            IGIUtils.showPromptForTitleAndMessage("Alert!","Please enter a valid 5 digit zip code.", getActivity());
            return false;
        }
        return true;
    }

    /**
     * Expects both the current user and a stored shipping address to exist. The name is joined
     * with a space unconditionally, so an empty last name leaves a trailing space.
     */
    public void loadShipmentAddress(){
        IGIAddress shipmentAddress = IGIManager.getInstance().currentUserShippingAddress();
        fullNameTV.setText(IGIManager.getInstance().currentUser.firstname +" " + IGIManager.getInstance().currentUser.lastname);
        address1TV.setText(shipmentAddress.address_line1);
        address2TV.setText(shipmentAddress.address_line2);
        cityTV.setText(shipmentAddress.city);
        stateTV.setText(shipmentAddress.state);
        zipTV.setText(shipmentAddress.zip);
        countryTV.setText(shipmentAddress.country);
        phoneNumberTV.setText(IGIManager.getInstance().currentUser.phoneNumber);
    }

    private void updateUserProfileAttributes(){
        String fullname = fullNameTV.getText().toString();
        // The first word is the first name and the rest is the last name: "Mary Ann Lee" gives
        // first "Mary" and last "Ann Lee". Surrounding whitespace is ignored.
        String[] personName = fullname.trim().split("\\s+", 2);

        String firstName = "";
        String lastName = "";
        if (personName.length > 0){
            firstName = personName[0];
        }
        if (personName.length > 1){
            lastName = personName[1];
        }

        String phoneNumber = phoneNumberTV.getText().toString();
        // Non-cancelable, so the screen stays blocked until the request's callback dismisses it.
        ProgressDialog ringProgressDialog = ProgressDialog.show(this.getActivity(), "Please wait ...", "Saving ...", true);
        ringProgressDialog.setCancelable(false);
        // The country is sent as the display name shown in the field, not as an ISO code.
        IGIManager.getInstance().updateUserProfile(firstName,lastName,null,null,phoneNumber,countryTV.getText().toString(), new IGIManagerCallback() {
            @Override
            public void responseReceived(Object object, JSONObject response) {
                // Dismissed before branching so both success and error clear the dialog.
                ringProgressDialog.dismiss();
                if (response == null){
                    // The address is saved only after the profile succeeds, so a profile error
                    // leaves the address unsent.
                    updateUserShippingAddress();
                }
                else {
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) response.getJSONArray("errors").get(0),getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Second step of the save; it reads the current field values again rather than reusing those
     * validated earlier.
     */
    private void updateUserShippingAddress(){
        ProgressDialog ringProgressDialog = ProgressDialog.show(this.getActivity(), "Please wait ...", "Saving ...", true);
        ringProgressDialog.setCancelable(false);
        String address1 = address1TV.getText().toString();
        String address2 = address2TV.getText().toString();
        String city = cityTV.getText().toString();
        String state = stateTV.getText().toString();
        String zip = zipTV.getText().toString();

        IGIAddress address = new IGIAddress();
        address.address_line1 = address1;
        address.address_line2 = address2;
        address.city = city;
        address.state = state;
        address.zip = zip;
        // As with the profile, the stored country is the localized display name.
        address.country = countryTV.getText().toString();

        IGIManager.getInstance().updateUserShipmentAddress(address, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object object, JSONObject response) {
                ringProgressDialog.dismiss();
                if (response == null){
                    if (callback != null)
                        callback.responseReceived(true);

                    // Pops immediately, after the callback, removing this fragment from the
                    // activity's back stack.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
                else {
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) response.getJSONArray("errors").get(0),getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showCountryPicker(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Choose a Country");
        // No item is preselected (-1); the index maps straight back into countryList because the
        // array was built from it in the same order.
        builder.setSingleChoiceItems(countryList.toArray(new CharSequence[countryList.size()]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int index) {
                countryTV.setText(countryList.get(index));
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
