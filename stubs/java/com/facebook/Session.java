/*
 * Stand-in for the Facebook SDK 3.x login session (com.facebook.Session of com.facebook.android:facebook-android-sdk,
 * a sign-in service): one plain session for the whole app that lets the code run. Opening it signs in without a
 * Facebook server: the session gets a token of its own, which the Graph stand-in (com.facebook.android.Facebook,
 * answered by stubs/server/stubs/SocialServer.java) takes. Only the members the app calls.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class Session {

    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, Exception exception);
    }

    private final Context context;
    private String accessToken;

    public Session(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Signs in at once (there is no login screen) and tells the callback, when there is one. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        activeSession = new Session(activity);
        activeSession.accessToken = UUID.randomUUID().toString();
        if (callback != null) {
            callback.call(activeSession, null);
        }
        return activeSession;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApplicationId() {
        return string("facebook_app_id");
    }

    /** No login screen is ever started, so no result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Signs out; a closed session is no longer the active one. */
    public void closeAndClearTokenInformation() {
        accessToken = null;
        if (activeSession == this) {
            activeSession = null;
        }
    }

    /** The Graph API host: the app's setting facebook_graph_url. */
    public String getGraphUrl() {
        return string("facebook_graph_url");
    }

    private String string(String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
