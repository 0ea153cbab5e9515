/*
 * Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (a sign-in service that can't be had
 * here): only the members the app calls. There is no Facebook app or web login on this device: a login request is
 * logged and ends without a login, so AccessToken.getCurrentAccessToken() stays null.
 */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.w("FacebookLogin", "Facebook login is not available (asked for " + permissions + ")");
    }
}
