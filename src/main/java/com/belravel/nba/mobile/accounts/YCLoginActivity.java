/*
 * Reads the optional workflow and the link flag from the launching intent, shows the login form,
 * and on a tap builds email-and-password credentials for the account manager. One listener serves
 * both a sign-in and a link request. Success closes the screen with RESULT_OK, and failure keeps
 * it open with a popup.
 */
package com.belravel.nba.mobile.accounts;

import android.widget.EditText;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.fenbenor.cavaliers.R;

/**
 * Sign-in with a Belravel account's email and password; as a link, the account is linked to the one
 * already signed in. Returns RESULT_OK when it is done.
 */
public class YCLoginActivity extends YinzMenuActivity {

    public static final String EXTRA_WORKFLOW = "LoginActivity workflow config";
    public static final String EXTRA_IS_LINK_ACCOUNT = "Login Activity is link account";

    /**
     * Set from the intent in populateViews and read by login to choose between linking and a plain
     * sign-in; it is false when the extra is absent.
     */
    private boolean isLinkAccount;

    @Override
    protected void populateViews() {
        SSOConfigData.Workflow workflow = (SSOConfigData.Workflow) getIntent().getSerializableExtra(EXTRA_WORKFLOW);
        // A missing workflow, a missing "login" step or a step without a title all fall back to
        // the default title from resources.
        SSOConfigData.WorkflowStepConfig step = workflow == null ? null : workflow.getStepConfig("login");
        setTitle(step != null && step.title != null ? step.title : getString(R.string.yc_login_title));
        setContentView(R.layout.yc_login_activity);
        isLinkAccount = getIntent().getBooleanExtra(EXTRA_IS_LINK_ACCOUNT, false);
        findViewById(R.id.yc_login_button).setOnClickListener(v -> login());
    }

    private void login() {
        // The fields are read as typed, with no trimming or empty check here, so an empty field is
        // sent as an empty string.
        String email = ((EditText) findViewById(R.id.yc_login_email)).getText().toString();
        String password = ((EditText) findViewById(R.id.yc_login_password)).getText().toString();
        AccountCredentials credentials = new AccountCredentials(AuthenticationType.BELRAVEL, email, password);
        BelravelAccountManager.AccountRequestListener listener = new BelravelAccountManager.AccountRequestListener() {
            @Override
            public void onSuccess(AccountRequestType type, Object payload) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(AccountRequestType type, int error, SSOErrorResponse errorResponse) {
                // Shows the title and message last stored in SSOErrorResponse's static fields, not
                // those of the errorResponse argument.
                Popup.popup(YCLoginActivity.this, SSOErrorResponse.errorTitle, SSOErrorResponse.errorMessage);
            }
        };
        if (isLinkAccount) {
            BelravelAccountManager.linkAccount(listener, credentials);
        } else {
            BelravelAccountManager.authenticateUser(AuthenticationType.BELRAVEL, listener, credentials);
        }
    }
}
