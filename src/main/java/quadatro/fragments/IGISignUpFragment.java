/*
 * Collects sign-up details, checks them locally and asks the user to accept the terms in a
 * three-button dialog before sending the request through the shared manager. The date of birth can
 * only be set from a date picker and is kept both as a Date and as "MMM d, yyyy" display text; the
 * referral code is optional. Either the sign-up button or Enter/Done on the repeat-password field
 * starts validation. The terms button stacks a web view fragment into the same container. On
 * success the callback gets true and the fragment pops itself; errors show the first entry of the
 * response's "errors" array.
 */
package quadatro.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIManager;
import quadatro.support.IGIUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple Fragment subclass.
 */
public class IGISignUpFragment extends IGIBaseFragment
{
    EditText emailTF;
    EditText firstnameTF;
    EditText lastnameTF;
    EditText passwordTF;
    EditText repeatPasswordTF;
    EditText dobTF;
    EditText referralCodeTF;
    Button signUpBtn;
    /**
     * Holds the last picked date; it starts at the current time, so the picker first opens on
     * today and later on the previous choice.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Stays null until a date is picked, and validation does not require one, so null can be sent
     * as the date of birth.
     */
    private Date updatedDob = null;

    /**
     * Public and may be null; it is only told true, after a successful sign-up.
     */
    public IGISignUpCallback callback;
    public interface IGISignUpCallback
    {
        void onFinished(boolean response);
    }

    public IGISignUpFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_igi_sign_up, container, false);
        title = "Sign Up";

        // Kept so the terms page can be added into the same container id.
        fragmentContainer = container;

        emailTF = view.findViewById(R.id.email_field);
        firstnameTF = view.findViewById(R.id.firstname_field);
        lastnameTF = view.findViewById(R.id.lastname_field);
        passwordTF = view.findViewById(R.id.password_field);
        repeatPasswordTF = view.findViewById(R.id.repeat_password_field);
        dobTF = view.findViewById(R.id.dob_field);
        referralCodeTF = view.findViewById(R.id.referral_code_field);
        signUpBtn = view.findViewById(R.id.signup_btn);

        repeatPasswordTF.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Reacts to an Enter key-down event or to the Done action with no event; returning
                // false leaves the event unconsumed, so the default editor action still runs.
                if((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)))
                    if (validateInput())
                        showConfirmationPrompt();
                return false;
            }
        });

        dobTF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (validateInput())
                    showConfirmationPrompt();
            }
        });

        return view;
    }

    private void showDatePicker(){
        DatePickerDialog datePicker = new DatePickerDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month arrives zero-based from the picker, the same base Calendar.MONTH uses,
                // so it is stored unchanged; the time of day stays as it was.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "MMM d, yyyy";
                // Locale.US keeps the month abbreviation in English whatever the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                updatedDob = myCalendar.getTime();
                dobTF.setText(sdf.format(updatedDob));
            }
        },myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    /**
     * Rules run in a fixed order and only the first failure is reported: passwords "abc" and "abd"
     * report a mismatch, not the length rule.
     */
    private boolean validateInput(){
        String email = emailTF.getText().toString();
        String firstname = firstnameTF.getText().toString();
        String lastname = lastnameTF.getText().toString();
        String password = passwordTF.getText().toString();
        String repeatPassword = repeatPasswordTF.getText().toString();

        String alertMessage = "";

        // Check for blank fields.
        if ( email.isEmpty() ||  firstname.isEmpty() || lastname.isEmpty() || password.isEmpty() || repeatPassword.isEmpty())
            alertMessage = "All fields are required.";
        // Check valid email.
        else if (!IGIUtils.validateEmail(email))
            alertMessage = "Invalid email";
            // Password and repeat password mismatch.
        else if (!password.equals(repeatPassword))
            alertMessage = "Password and Repeat password should be same.";
            // Password min 8 characters.
        else if (password.length() < 8)
            alertMessage = "Password should be at least 8 characters long.";

        // An empty message means every rule passed.
        if (alertMessage.isEmpty())
            return true;

        IGIUtils.showPromptForTitleAndMessage("Alert!",alertMessage, getContext());
        return false;
    }

    /**
     * Only the positive button sends the request; the neutral button opens the terms, and the
     * dialog closes without sending.
     */
    private void showConfirmationPrompt(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("By clicking Sign Up, you agree to the Terms and Conditions");

        // Terms and Conditions Button
        builder.setNeutralButton("Terms & Conditions", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showTermsAndConditions();
            }
        });

        // Sign Up Button
        builder.setPositiveButton("Sign Up", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendSignupRequest();
            }
        });

        // Cancel Button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Uses add rather than replace, so the sign-up screen stays underneath and Back pops only the
     * terms page.
     */
    private void showTermsAndConditions(){
        IGIWebViewFragment fragment = new IGIWebViewFragment();
        Bundle args = new Bundle();
        // The web view fragment receives the URL under the argument key "url".
        args.putString("url", getString(R.string.quadatro_signup_terms_url));
        fragment.setArguments(args);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(fragmentContainer.getId(), fragment);
        fragmentTransaction.addToBackStack("IGIWebViewFragment");
        fragmentTransaction.commit();
    }

    private void sendSignupRequest(){
        String email = emailTF.getText().toString();
        String firstname = firstnameTF.getText().toString();
        String lastname = lastnameTF.getText().toString();
        String password = passwordTF.getText().toString();

        // An empty referral field is sent as null rather than an empty string.
        String referralCode = null;
        if (!TextUtils.isEmpty(referralCodeTF.getText()))
            referralCode = referralCodeTF.getText().toString();

        final ProgressDialog ringProgressDialog = ProgressDialog.show(this.getContext(), "Please wait ...", "Processing ...", true);
        ringProgressDialog.setCancelable(false);

        IGIManager.getInstance().signUp(firstname, lastname, updatedDob, email, password, referralCode, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object object, JSONObject response) {
                // Dismissed first so the dialog clears on both outcomes.
                ringProgressDialog.dismiss();
                if (response == null){
                    if (callback != null)
                        callback.onFinished(true);

                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
                else {
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) response.getJSONArray("errors").get(0),getContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
