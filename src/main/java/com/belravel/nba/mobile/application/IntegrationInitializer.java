package com.belravel.nba.mobile.application;

import android.app.Activity;

import com.belravel.nba.mobile.c2dm.BetterC2DMManager;

/**
 * Starts the app's integrations. Run by the first screen of a run: the home screen on a normal
 * start, the notification screen when a push opens the app.
 */
public class IntegrationInitializer {

    public void init(Activity activity) {
        BetterC2DMManager.init(activity.getApplicationContext());
    }
}
