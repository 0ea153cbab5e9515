/* Stand-in for Amplify's com.amplifyframework.auth.result.AuthSignInResult (see AuthCategory). */
package com.amplifyframework.auth.result;

/**
 * Unlike Amplify's class, this stub has no isSignInComplete() or getNextStep().
 */
public class AuthSignInResult {

    private final boolean signInComplete;

    public AuthSignInResult(boolean signInComplete) {
        this.signInComplete = signInComplete;
    }

    @Override
    public String toString() {
        return "AuthSignInResult{signInComplete=" + signInComplete + "}";
    }
}
