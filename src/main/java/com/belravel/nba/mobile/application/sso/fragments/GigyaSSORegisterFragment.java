/*
 * Collects the registration form, checks it and submits it for the GIGYA authentication type.
 * onCreate reads the step config and a country list config. onCreateView binds the views, fills
 * the gender and country spinners and turns "Terms of Use" in the terms text into a link. The
 * register button runs validateData, which copies each input into the private string fields; only
 * when it succeeds does register send those fields through BelravelAccountManager. The host
 * context supplies HandleSSOEvent for the success notice and WebActivityLaunch for opening the
 * terms page.
 */
package com.belravel.nba.mobile.application.sso.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.RegistrationData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData.WorkflowStepConfig;
import com.belravel.nba.mobile.analytics.events.AnalyticsEventSSOAuthComplete;
import com.belravel.nba.mobile.application.sso.interfaces.HandleSSOEvent;
import com.belravel.nba.mobile.application.sso.interfaces.WebActivityLaunch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GigyaSSORegisterFragment extends YinzSupportFragment {

    @BindView(R.id.gigya_register_email)
    EditText emailField;
    @BindView(R.id.gigya_register_password)
    EditText passField;
    @BindView(R.id.gigya_register_fname)
    EditText fnameField;
    @BindView(R.id.gigya_register_lname)
    EditText lnameField;
    @BindView(R.id.gigya_register_zip)
    EditText zipField;
    @BindView(R.id.gigya_register_gender)
    Spinner genderField;
    @BindView(R.id.gigya_register_dob)
    DatePicker dob;
    @BindView(R.id.gigya_register_country)
    Spinner countryField;
    @BindView(R.id.gigya_register_terms_txt)
    TextView terms;
    @BindView(R.id.gigya_terms_check)
    ImageView termsCheck;
    private HandleSSOEvent callback;
    SSOConfigData.WorkflowStepConfig config;
    private Node countryConfig;
    /**
     * Toggled by termsClick, and validateData refuses to proceed while it is false.
     */
    boolean termsAccepted = false;
    /**
     * Written by validateData and read by register, so they hold the last checked form values.
     */
    private String email, pass, fname, lname, zip, gender, country, birthday, birthmonth, birthyear, birthdate;
    private WebActivityLaunch termsCallback;

    public static GigyaSSORegisterFragment newInstance(WorkflowStepConfig config) {
        Bundle args = new Bundle();
        args.putSerializable("CONFIG", config);
        GigyaSSORegisterFragment fragment = new GigyaSSORegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (WorkflowStepConfig) getArguments().getSerializable("CONFIG");
        // getCountryList later reads the country entries from the "Country" children of this node.
        countryConfig = ConfigLoader.retrieveConfig("yc_country_codes");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gigya_register_fragment, container, false);
        ButterKnife.bind(this, v);

        //Gender Spinner
        final ArrayAdapter<String> genAdapt = new ArrayAdapter<String>(getContext(), R.layout.settings_spinner, Arrays.asList(getString(R.string.gigya_regaiter_gender_hint), "Male", "Female"));
        // The list is the hint string, then Male, then Female, so positions 1 and 2 map to "m" and
        // "f" in validateData.
        genAdapt.setDropDownViewResource(R.layout.settings_spinner_item);
        genderField.setAdapter(genAdapt);
        genderField.setPromptId(R.string.gigya_regaiter_gender_hint);
        // Starts on the hint entry at index 0, so validateData can require the user to choose one.
        genderField.setSelection(0);

        //Country Spinner
        final ArrayAdapter<String> countryAdapt = new ArrayAdapter<>(getContext(), R.layout.settings_spinner, getCountryList());
        // getCountryList puts the device's own region first, so the setSelection(0) below
        // preselects it when that region is in the config.
        countryAdapt.setDropDownViewResource(R.layout.settings_spinner_item);
        countryField.setAdapter(countryAdapt);
        countryField.setPromptId(R.string.gigya_register_country_hint);
        countryField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        countryField.setSelection(0);

        //Terms
        String fullTermsString = getString(R.string.gigya_register_terms_text);
        SpannableString ss = new SpannableString(fullTermsString);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the URL stored under "terms_url" in the step config through the host's
                // WebActivityLaunch.
                termsCallback.launch((String) config.extraData.get("terms_url"));
            }
        };
        // The span covers the 12 characters of "Terms of Use", so the string resource must contain
        // that exact phrase: otherwise indexOf returns -1 and setSpan rejects the negative start.
        int label_start = fullTermsString.indexOf("Terms of Use");
        int label_end = label_start + 12;
        ss.setSpan(clickableSpan, label_start, label_end, 0);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        terms.setText(ss, TextView.BufferType.SPANNABLE);

        return v;
    }

    /*** Register Click ***/
    @OnClick(R.id.gigya_register_btn)
    void registerClick() {
        // validateData fills the fields that register reads, so register must not run without it.
        if(validateData()) {
            register();
        }
    }

    private void register() {

        // Named setters cover the main fields, while the birth parts and gender go in as extra
        // entries keyed "gigya_birth_day", "gigya_birth_month", "gigya_birth_year" and
        // "gigya_gender".
        RegistrationData registrationData = new RegistrationData();

        registrationData.setEmail(email);
        registrationData.setPassword(pass);
        registrationData.setFirst(fname);
        registrationData.setLast(lname);
        registrationData.setCountryCode(country);
        registrationData.setPostalCode(zip);
        registrationData.setDob(birthdate);
        registrationData.put("gigya_birth_day", birthday);
        registrationData.put("gigya_birth_month", birthmonth);
        registrationData.put("gigya_birth_year", birthyear);
        registrationData.put("gigya_gender", gender);

        // Both outcomes post an analytics event whose third argument is true, marking a
        // registration, and then switch to the UI thread before notifying the host or showing a
        // popup.
        BelravelAccountManager.registerGigyaUser(AuthenticationType.GIGYA, new BelravelAccountManager.AccountRequestListener() {
            @Override
            public void onSuccess(AccountRequestType type, Object response) {
                 //Analytics
                RxBus.getInstance().post(new AnalyticsEventSSOAuthComplete(true, AuthenticationType.GIGYA, true));

                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.registerSuccess();
                    }
                });
            }

            @Override
            public void onFailure(AccountRequestType type, int failureType, SSOErrorResponse response) {
                //Analytics
                RxBus.getInstance().post(new AnalyticsEventSSOAuthComplete(false, AuthenticationType.GIGYA, true));

                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Popup.popup(getActivity(), SSOErrorResponse.errorTitle, SSOErrorResponse.errorMessage);
                    }
                });
            }
        }, registrationData);

    }

    /**
     * Checks the fields in screen order and stops at the first problem, showing a popup and
     * focusing that field. For example, with the email filled and the password empty, it asks for
     * a password and returns false before reading the rest. Each value is stored in its field as
     * it passes.
     */
    private boolean validateData() {
        email = emailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Popup.popup(getActivity(), "Email Required", "Please enter an email address");
            emailField.requestFocus();
            return false;
        }
        pass =  passField.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            Popup.popup(getActivity(), "Password Required", "Please enter a password");
            passField.requestFocus();
            return false;
        }
        fname =  fnameField.getText().toString();
        if (TextUtils.isEmpty(fname)) {
            Popup.popup(getActivity(), "First Name Required", "Please enter a first name");
            fnameField.requestFocus();
            return false;
        }
        lname =  lnameField.getText().toString();
        if (TextUtils.isEmpty(lname)) {
            Popup.popup(getActivity(), "Last Name Required", "Please enter a last name");
            lnameField.requestFocus();
            return false;
        }
        zip =  zipField.getText().toString();
        if (TextUtils.isEmpty(zip)) {
            Popup.popup(getActivity(), "Zip Code Required", "Please enter a zip code");
            zipField.requestFocus();
            return false;
        }
        // Rejects the hint and a missing selection; position 1 becomes "m" and position 2 becomes
        // "f".
        if(genderField.getSelectedItemPosition() <= 0) {
            Popup.popup(getActivity(), "Gender Required", "Please select a gender");
            genderField.requestFocus();
            return false;
        } else
            gender = (genderField.getSelectedItemPosition() == 1 ) ? "m" : "f";

        // INVALID_POSITION occurs only when the spinner has no items, since onCreateView sets a
        // selection.
        if(countryField.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
            Popup.popup(getActivity(), "Country Required", "Please enter a country");
            countryField.requestFocus();
            return false;
        } else
            country = getCountryCode();

        birthday = "" + dob.getDayOfMonth();
        // DatePicker months are zero-based; the month goes out one-based. For 5 March 1990 the
        // values are "5", "3" and "1990".
        birthmonth = "" + (dob.getMonth() + 1);
        birthyear = "" + dob.getYear();
        Calendar cal = Calendar.getInstance();
        // Hour and minute are zeroed, while seconds and milliseconds keep the current-time values
        // from getInstance.
        cal.set(dob.getYear(), dob.getMonth(), dob.getDayOfMonth(), 0, 0);
        birthdate = DateFormatter.DATE_FORMATTER_ISO_8601.format(cal.getTime());

        // The date fields are already updated when this check fails, but register is not reached.
        if (!termsAccepted) {
            Popup.popup(getActivity(), "Terms Required", "Please accept the Terms of Use");
            return false;
        }

        return true;
    }

    /**
     * Builds "Key - Name" labels from each Country node's attributes and inserts the entry whose
     * Key equals the default locale's country at index 0. With the region "US", an entry "US -
     * United States" heads the list. If several keys match, the last one ends up first.
     */
    private  List<String> getCountryList() {
        List<Node> nodes = countryConfig.getChildrenWithName("Country");
        List<String> list = new ArrayList<>();
        String langCode = Locale.getDefault().getCountry();

        for (Node country : nodes) {
            String key = country.getAttributeWithName("Key");
            String countryname = country.getAttributeWithName("Name");
            if(key.equals(langCode))
                list.add(0, key + " - " + countryname);
            else
                list.add(key + " - " + countryname);
        }
        return list;
    }

    /**
     * Takes the text before the first "-" and trims it, so "US - United States" yields "US".
     */
    private String getCountryCode() {
        String country = (String) countryField.getSelectedItem();
        country = country.substring(0, country.indexOf("-")).trim();

        return country;
    }

    /*** Terms Check ***/
    @OnClick(R.id.gigya_register_terms)
    void termsClick() {
        // Each tap flips acceptance and swaps the check image for a transparent one, or back.
        termsAccepted = !termsAccepted;
        termsCheck.setImageResource((termsAccepted) ? R.drawable.wgu_checked_mark : android.R.color.transparent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each callback is set only when the host implements its interface; callback is used after
        // a successful registration, and termsCallback when the terms link is tapped.
        if (context instanceof HandleSSOEvent)
            callback = (HandleSSOEvent) context;

        if (context instanceof WebActivityLaunch)
            termsCallback = (WebActivityLaunch) context;
    }
}
