/* Stand-in for Amplify's com.amplifyframework.auth.AuthException (see AuthCategory). */
package com.amplifyframework.auth;

public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }
}
