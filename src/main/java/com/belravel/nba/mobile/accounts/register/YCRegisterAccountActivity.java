/*
 * Builds a RegistrationData map from four form fields on a tap and sends it to the account manager
 * with one listener. When the intent carries AccountCredentials, a REGISTER success hands that
 * same listener to linkAccount instead of closing. Without them, the first success closes the
 * screen with RESULT_OK. Any failure shows a popup and keeps the form open.
 */
package com.belravel.nba.mobile.accounts.register;

import android.widget.EditText;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.RegistrationData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.fenbenor.cavaliers.R;

/**
 * Registers a Belravel account (email, password, names), which is then signed in; credentials of
 * another account given in the extras are linked to it. Returns RESULT_OK when it is done.
 */
public class YCRegisterAccountActivity extends YinzMenuActivity {

    public static final String EXTRA_WORKFLOW = "belravel registration workflow";
    public static final String EXTRA_THIRD_PARTY_CREDENTIALS = "belravel registration workflow third party credentials";

    @Override
    protected void populateViews() {
        SSOConfigData.Workflow workflow = (SSOConfigData.Workflow) getIntent().getSerializableExtra(EXTRA_WORKFLOW);
        // Uses the same title rule as the login screen but with the "register" step: a missing
        // workflow, step or step title falls back to the resource string.
        SSOConfigData.WorkflowStepConfig step = workflow == null ? null : workflow.getStepConfig("register");
        setTitle(step != null && step.title != null ? step.title : getString(R.string.yc_register_title));
        setContentView(R.layout.yc_register_account_activity);
        findViewById(R.id.yc_register_button).setOnClickListener(v -> register());
    }

    /**
     * Returns the current text of the EditText with this id; an empty field gives an empty string.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void register() {
        RegistrationData data = new RegistrationData();
        data.setEmail(text(R.id.yc_register_email));
        data.setPassword(text(R.id.yc_register_password));
        data.setFirst(text(R.id.yc_register_first_name));
        data.setLast(text(R.id.yc_register_last_name));
        // Null when the extra was not given, and then no link is attempted.
        final AccountCredentials linked = (AccountCredentials) getIntent().getSerializableExtra(EXTRA_THIRD_PARTY_CREDENTIALS);
        BelravelAccountManager.registerGigyaUser(AuthenticationType.BELRAVEL, new BelravelAccountManager.AccountRequestListener() {
            @Override
            public void onSuccess(AccountRequestType type, Object payload) {
                // "this" is the anonymous listener, so the link's answer comes back to this same
                // onSuccess or onFailure. A success of any other type ends the screen with
                // RESULT_OK.
                if (linked != null && type == AccountRequestType.REGISTER) {
                    BelravelAccountManager.linkAccount(this, linked);
                    return;
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(AccountRequestType type, int error, SSOErrorResponse errorResponse) {
                // Shows the statically kept title and message, that is, whichever failure was
                // stored last.
                Popup.popup(YCRegisterAccountActivity.this, SSOErrorResponse.errorTitle, SSOErrorResponse.errorMessage);
            }
        }, data);
    }
}
