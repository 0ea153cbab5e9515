/*
 * Stand-in for Amplify's Auth category (com.amplifyframework.auth.AuthCategory) with its AWS Cognito plugin, a
 * sign-in service that can't be had here: only the members the app calls. signInWithWebUI opens the hosted sign-in
 * page (string resource cognito_hosted_ui_url) for result; the page's redirect, handed to
 * handleWebUISignInResponse, carries an authorization code, which this stand-in (having no Cognito to exchange
 * it with) takes as the signed-in user's name. fetchAuthSession then hands back that user's session and token.
 */
package com.amplifyframework.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.amplifyframework.auth.cognito.AWSCognitoAuthSession;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;

public class AuthCategory {

    /** The request code of the hosted sign-in page; its result goes to handleWebUISignInResponse. */
    public static final int WEB_UI_SIGN_IN_REQUEST_CODE = 49281;

    private Consumer<AuthSignInResult> onSignIn;
    private Consumer<AuthException> onSignInError;
    private String signedInUser;

    public void signInWithWebUI(Activity activity, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        int page = activity.getResources().getIdentifier("cognito_hosted_ui_url", "string", activity.getPackageName());
        if (page == 0) {
            onError.accept(new AuthException("No hosted sign-in page is configured"));
            return;
        }
        onSignIn = onSuccess;
        onSignInError = onError;
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(page))), WEB_UI_SIGN_IN_REQUEST_CODE);
    }

    public void handleWebUISignInResponse(Intent data) {
        Uri redirect = data == null ? null : data.getData();
        String code = redirect == null || !redirect.isHierarchical() ? null : redirect.getQueryParameter("code");
        if (code == null || code.isEmpty()) {
            if (onSignInError != null) onSignInError.accept(new AuthException("The sign-in page answered without a code"));
            return;
        }
        signedInUser = code;
        if (onSignIn != null) onSignIn.accept(new AuthSignInResult(true));
    }

    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        onSuccess.accept(new AWSCognitoAuthSession(signedInUser));
    }

    public void signOut(Action onSuccess, Consumer<AuthException> onError) {
        signedInUser = null;
        onSuccess.call();
    }
}
