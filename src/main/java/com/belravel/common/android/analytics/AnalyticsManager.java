package com.belravel.common.android.analytics;

import android.content.Context;

import com.belravel.common.android.util.DLog;

/**
 * Stand-in for the platform's analytics back end, which can't be had here: a session and the events
 * reported in it are written to the log.
 */
public class AnalyticsManager {

    private static boolean session;

    public static boolean hasCurrentSession() {
        return session;
    }

    public static void startSession(Context context) {
        session = true;
        DLog.v("Analytics", "session started: " + context.getPackageName());
    }

    /** A screen was shown. */
    public static void registerPageView(String major, String minor, Object extra) {
        DLog.v("Analytics", "page " + major + " / " + minor + (extra == null ? "" : " / " + extra));
    }

    public static void registerEvent(String major, String minor, String type) {
        DLog.v("Analytics", "event " + major + " / " + minor + " / " + type);
    }

    /** Starts timing a request of a screen; the key names it to endRequest or errorRequest. */
    public static String startRequest(String major, String minor, String type) {
        String key = major + " / " + minor + " / " + type + " @" + System.currentTimeMillis();
        DLog.v("Analytics", "request " + key);
        return key;
    }

    public static void endRequest(String key) {
        DLog.v("Analytics", "request done " + key);
    }

    public static void errorRequest(String key, int code) {
        DLog.v("Analytics", "request failed " + key + ": " + code);
    }

    /** A push (or geofence) notification was opened, viewed, clicked: its id and the app's id. */
    public static void registerPushOpenedAppEvent(String major, String minor, String pushId, String appId) {
        registerNotificationEvent("push opened app", pushId, appId);
    }

    public static void registerPushViewEvent(String major, String minor, String pushId, String appId) {
        registerNotificationEvent("push view", pushId, appId);
    }

    public static void registerPushClickEvent(String major, String minor, String pushId, String appId) {
        registerNotificationEvent("push click", pushId, appId);
    }

    public static void registerGeofenceNotificationOpenedAppEvent(String major, String minor, String pushId, String appId) {
        registerNotificationEvent("geofence opened app", pushId, appId);
    }

    public static void registerGeofenceNotificationViewEvent(String major, String minor, String pushId, String appId) {
        registerNotificationEvent("geofence view", pushId, appId);
    }

    public static void registerGeofenceNotificationClickEvent(String major, String minor, String pushId, String appId) {
        registerNotificationEvent("geofence click", pushId, appId);
    }

    private static void registerNotificationEvent(String type, String pushId, String appId) {
        DLog.v("Analytics", type + " " + pushId + " / " + appId);
    }
}
