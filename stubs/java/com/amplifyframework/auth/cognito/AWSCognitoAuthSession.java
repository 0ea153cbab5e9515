/*
 * Stand-in for Amplify's com.amplifyframework.auth.cognito.AWSCognitoAuthSession (see AuthCategory): the session of
 * the user signed in through the hosted UI, whose user pool access token is a JWT (unsigned here) with the user's
 * name, "token_use": "access" and its expiry; the sign-on server reads it.
 */
package com.amplifyframework.auth.cognito;

import android.util.Base64;

import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.result.AuthSessionResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AWSCognitoAuthSession extends AuthSession {

    private static final int TOKEN_LIFETIME_SECONDS = 3600;

    private final String userName;

    public AWSCognitoAuthSession(String userName) {
        super(userName != null);
        this.userName = userName;
    }

    public AuthSessionResult<AWSCognitoUserPoolTokens> getUserPoolTokens() {
        if (userName == null) return AuthSessionResult.failure(new AuthException("No user is signed in"));
        try {
            JSONObject claims = new JSONObject()
                    .put("username", userName)
                    .put("token_use", "access")
                    .put("exp", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS);
            return AuthSessionResult.success(new AWSCognitoUserPoolTokens(part("{\"alg\":\"none\"}") + "." + part(claims.toString()) + "."));
        } catch (JSONException e) {
            return AuthSessionResult.failure(new AuthException(e.getMessage()));
        }
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
