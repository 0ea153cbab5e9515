/*
 * Stand-in for the Facebook Android SDK's com.facebook.AccessToken (a sign-in service that can't be had here):
 * only the members the app calls. No Facebook login completes on this device, so there is no current token.
 */
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    /** The token of the current Facebook login, or null when there is none. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public String getToken() {
        return token;
    }
}
