/*
 * Stand-in for Firebase Crashlytics (crash reporting; the registry does not serve it). There is no crash
 * service here: the user id that reports would carry is only logged.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.i("Crashlytics", "crash reports carry user id " + id);
    }
}
