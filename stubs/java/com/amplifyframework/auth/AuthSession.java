/* Stand-in for Amplify's com.amplifyframework.auth.AuthSession (see AuthCategory). */
package com.amplifyframework.auth;

/**
 * Amplify's AuthSession exposes this flag through isSignedIn(), but this stub has no getter.
 */
public class AuthSession {

    private final boolean signedIn;

    public AuthSession(boolean signedIn) {
        this.signedIn = signedIn;
    }

    @Override
    public String toString() {
        return "AuthSession{signedIn=" + signedIn + "}";
    }
}
