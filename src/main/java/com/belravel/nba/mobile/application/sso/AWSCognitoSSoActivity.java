/*
 * Shows a sign-in screen that starts the Amplify hosted web sign-in, then takes the Cognito user
 * pool access token from the session and logs the Belravel account in with it. onCreate reads an
 * optional feature link and embed flag from the intent extras, loads a promo background, and wires
 * the login button and, when embedded, the skip button. After the web flow succeeds,
 * fetchAuthSession runs. Its success path ends in onSuccessfulLogin, which opens the stored
 * feature link or else returns result code 333. onActivityResult forwards browser results for
 * request code 49281 to Amplify.Auth.handleWebUISignInResponse.
 */
package com.belravel.nba.mobile.application.sso;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amplifyframework.auth.cognito.AWSCognitoAuthSession;
import com.amplifyframework.core.Amplify;
import com.fenbenor.cavaliers.R;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

/**
 * Runs the Amplify hosted web sign-in, then exchanges the Cognito access token for a Belravel
 * account login.
 */
public class AWSCognitoSSoActivity extends YinzMenuActivity {
    /**
     * Extra holding the link string to resolve after a successful login; when it is absent, the
     * activity finishes with result 333 instead.
     */
    public static final String AWS_COGNITO_SSO_FEATURE_YCURL = "AWS Congnito sso feature ycurl";
    /**
     * Extra whose value is used to look up the landing promo config that supplies the background
     * image.
     */
    public static final String EXTRA_FEATURE_ID = "AWS SSO feature id";

    /**
     * Extra that, when true, shows a skip button that finishes the activity with result 9586.
     */
    public static final String EXTRA_IS_EMBED = "AWS SSO is embed";
    private static final String TAG = "AWSCognito";

    /**
     * Set only when the feature-link extra is present, and null otherwise.
     */
    private YCUrl featureYCUrl;

    private boolean isEmbed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aws_sdk_login_activity);

        Intent intent = getIntent();
        // Extras are optional; without them the activity runs with no feature link and with
        // isEmbed false.
        if (intent != null && intent.getExtras()!= null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey(AWS_COGNITO_SSO_FEATURE_YCURL)) {
                featureYCUrl = new YCUrl(getIntent().getStringExtra(AWS_COGNITO_SSO_FEATURE_YCURL));
            }
            if (bundle.containsKey(EXTRA_IS_EMBED)) {
                isEmbed = bundle.getBoolean(EXTRA_IS_EMBED);
            }
        }

        // The config may be null, and the background is loaded only when the config has a
        // non-empty mobile background URL.
        SSOConfigData.PromoConfig config = BelravelAccountManager.getLandingPromoConfig(getIntent().getStringExtra(EXTRA_FEATURE_ID));
        if (config != null && !TextUtils.isEmpty(config.mobileBackgroundUrl)) {
            ImageView backgoundImageView = findViewById(com.belravel.galrotro.R.id.background_image);
            Picasso.get().load(config.mobileBackgroundUrl).into(backgoundImageView);
        }

        //adding click listener
        findViewById(R.id.login_button).setOnClickListener(v -> {
            // Each tap starts the web sign-in flow again.
            launchAuthFlow();
        });

        if (isEmbed) {
            TextView skipButton = findViewById(com.belravel.galrotro.R.id.skip_button);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(v -> {
                setResult(9586);
                finish();
            });

        }

        // Hides the loading spinner once the screen is set up; it is shown again only after the
        // web flow succeeds.
        postHideSpinner();
    }

    /**
     * Reads the current Amplify session and, if it holds a user pool access token, authenticates
     * the Belravel account with it.
     */
    private void fetchAuthSession() {
        // Popups in both callbacks go through runOnUiThread, so they show on the main thread
        // whichever thread the callback runs on.
        Amplify.Auth.fetchAuthSession(
                result -> {
                    Log.d(TAG, "Fetch Auth session: " + result.toString());
                    // The cast requires the session to come from the Cognito auth plugin; any
                    // other session type would throw ClassCastException here.
                    AWSCognitoAuthSession cognitoAuthSession = (AWSCognitoAuthSession) result;

                    // Goes on only if the token result holds a value with a non-empty access
                    // token.
                    if (cognitoAuthSession.getUserPoolTokens().getValue() != null && !TextUtils.isEmpty(cognitoAuthSession.getUserPoolTokens().getValue().getAccessToken())) {
                        String token = cognitoAuthSession.getUserPoolTokens().getValue().getAccessToken();

                        Log.d(TAG, "Fetch Auth session: Access Token received");

                        // The access token is wrapped as AWSCOGNITO credentials and passed to
                        // authenticateUser together with the same type.
                        AccountCredentials cred = new AccountCredentials(AuthenticationType.AWSCOGNITO, token);

                        BelravelAccountManager.authenticateUser(AuthenticationType.AWSCOGNITO, new BelravelAccountManager.AccountRequestListener() {
                            @Override
                            public void onSuccess(AccountRequestType type, Object payload) {
                                onSuccessfulLogin();
                            }

                            @Override
                            public void onFailure(AccountRequestType type, int error, SSOErrorResponse errorResponse) {

                                // On failure the spinner is hidden and the shared error title and
                                // message from SSOErrorResponse are shown.
                                postHideSpinner();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Popup.popup(AWSCognitoSSoActivity.this, SSOErrorResponse.errorTitle, SSOErrorResponse.errorMessage);
                                    }
                                });

                            }
                        }, cred);

                    } else {
                        // With no token and no error no popup is shown; the spinner is hidden
                        // either way.
                        postHideSpinner();
                        if (cognitoAuthSession.getUserPoolTokens().getError() != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Popup.popup(AWSCognitoSSoActivity.this, "Error", cognitoAuthSession.getUserPoolTokens().getError().getMessage());
                                }
                            });

                        }

                    }
                },
                error -> {
                    // When the session cannot be fetched, the spinner is hidden and the error
                    // message is shown in a popup.
                    Log.e(TAG, "Fetch Auth session: " + error.toString());
                    postHideSpinner();
                    runOnUiThread(() -> Popup.popup(AWSCognitoSSoActivity.this, "Error", error.getMessage()));
                }
        );
    }

    private void launchAuthFlow() {
        // The spinner is hidden before the browser opens; the success callback shows it again
        // while the session is fetched.
        postHideSpinner();
            // Only success continues the flow; a sign-in error is only logged, and the screen
            // stays as it is.
            Amplify.Auth.signInWithWebUI(
                this,
                result -> {
                    Log.d(TAG, "Auth: " + result.toString());
                    postShowSpinner();
                    //after successful login call fetchAuthSession.
                    fetchAuthSession();

                },
                error -> Log.e(TAG, "Auth: " + error.toString())
        );
    }

    /**
     * Static so it can be called without an instance of this activity; the outcome is only logged.
     */
    public static void logout() {
        Amplify.Auth.signOut(
                () -> Log.d(TAG, "Auth: log out successfully"),
                error -> Log.e(TAG, "Auth: log out" + error.toString())
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go only to super, and a cancelled flow is only logged.
        if (requestCode == 49281) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "Flow launched");
                Amplify.Auth.handleWebUISignInResponse(data);
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "Flow cancelled");
            }
        }
    }

    public void onSuccessfulLogin() {
        postHideSpinner();
        // With a feature link the activity finishes and then resolves the link with this activity
        // as context; otherwise the caller receives result code 333.
        if (featureYCUrl != null) {
            finish();
            YCUrlResolver.get().resolveUrl(featureYCUrl, AWSCognitoSSoActivity.this);
        } else {
            setResult(333);
            finish();
        }

    }

}
