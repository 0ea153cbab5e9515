/*
 * Stand-in for the Facebook SDK 3.x login session (com.facebook.android:facebook-android-sdk, a sign-in service):
 * one plain session for the whole app that lets the code run; nobody is signed in at Facebook. Only the members
 * the app calls.
 */
package com.facebook;

import android.app.Activity;

public class Session {

    private static Session activeSession;

    public interface StatusCallback {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        activeSession = new Session();
        return activeSession;
    }

    public void closeAndClearTokenInformation() {
        if (activeSession == this) {
            activeSession = null;
        }
    }
}
