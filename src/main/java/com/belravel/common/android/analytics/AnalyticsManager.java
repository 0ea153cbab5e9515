/*
 * Keeps a session flag and writes screen views, events, timed requests, notification and card
 * events as verbose log lines under the tag Analytics. Interest and RSVP calls go through
 * registerEvent with the event id in the type text, while push, geofence and card calls go through
 * two private formatters. startRequest returns a key that the caller hands back to endRequest or
 * errorRequest so the start and end lines can be paired.
 */
package com.belravel.common.android.analytics;

import android.content.Context;

import com.belravel.common.android.util.DLog;

/**
 * Stand-in for the platform's analytics back end, which can't be had here: a session and the events
 * reported in it are written to the log.
 */
public class AnalyticsManager {

    /**
     * Set only by startSession and never cleared here, so hasCurrentSession stays true once any
     * session has started in the process.
     */
    private static boolean session;

    public static boolean hasCurrentSession() {
        return session;
    }

    public static void startSession(Context context) {
        session = true;
        // Reads the package name from context, so a null context throws here.
        DLog.v("Analytics", "session started: " + context.getPackageName());
    }

    /** A screen was shown. */
    public static void registerPageView(String major, String minor, Object extra) {
        // A null extra drops the last segment: registerPageView("Home", "News", null) logs "page
        // Home / News", while extra 7 gives "page Home / News / 7".
        DLog.v("Analytics", "page " + major + " / " + minor + (extra == null ? "" : " / " + extra));
    }

    public static void registerEvent(String major, String minor, String type) {
        // String concatenation writes any null argument as "null", so a missing minor still keeps
        // its slot in the line.
        DLog.v("Analytics", "event " + major + " / " + minor + " / " + type);
    }

    /** The member marked or unmarked interest in an event, or answered its RSVP: the event's id. */
    public static void registerEventInterestAdd(String eventId, String major, String minor) {
        // For example, registerEventInterestAdd("42", "Events", "Detail") logs "event Events /
        // Detail / event interest add 42".
        registerEvent(major, minor, "event interest add " + eventId);
    }

    public static void registerEventInterestRemove(String eventId, String major, String minor) {
        registerEvent(major, minor, "event interest remove " + eventId);
    }

    public static void registerEventRsvpAdd(String eventId, String major, String minor) {
        registerEvent(major, minor, "event rsvp add " + eventId);
    }

    public static void registerEventRsvpRemove(String eventId, String major, String minor) {
        registerEvent(major, minor, "event rsvp remove " + eventId);
    }

    /** Starts timing a request of a screen; the key names it to endRequest or errorRequest. */
    public static String startRequest(String major, String minor, String type) {
        // The key joins the three names with the current time in milliseconds, e.g. "Scores / Live
        // / load @1000". Two requests of the same screen made in the same millisecond get equal
        // keys.
        String key = major + " / " + minor + " / " + type + " @" + System.currentTimeMillis();
        DLog.v("Analytics", "request " + key);
        return key;
    }

    public static void endRequest(String key) {
        DLog.v("Analytics", "request done " + key);
    }

    public static void errorRequest(String key, int code) {
        // The code is appended after a colon, e.g. "request failed <key>: 404".
        DLog.v("Analytics", "request failed " + key + ": " + code);
    }

    /** A push (or geofence) notification was opened, viewed, clicked: its id and the app's id. */
    public static void registerPushOpenedAppEvent(String major, String minor, String pushId, String appId) {
        // Only pushId and appId reach the log line; the same holds for the five calls below.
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

    /** A home card came on screen (CardView: a card of the list; Card: a card of a carousel), was tapped, went off screen. */
    public static void registerCardViewOnScreenEvent(String major, String minor, String typeMinor, String teamId) {
        registerCardEvent("card view on screen", major, minor, typeMinor, teamId);
    }

    public static void registerCardOnScreenEvent(String major, String minor, String typeMinor, String teamId) {
        registerCardEvent("card on screen", major, minor, typeMinor, teamId);
    }

    public static void registerCardViewClickEvent(String major, String minor, String typeMinor, String teamId) {
        registerCardEvent("card view click", major, minor, typeMinor, teamId);
    }

    public static void registerCardViewOffScreenEvent(String major, String minor, String typeMinor, String teamId) {
        registerCardEvent("card view off screen", major, minor, typeMinor, teamId);
    }

    public static void registerCardOffScreenEvent(String major, String minor, String typeMinor, String teamId) {
        registerCardEvent("card off screen", major, minor, typeMinor, teamId);
    }

    public static void registerTopCategoriesCardActionEvent(String action, String major, String categories, String teamId) {
        // Passes null as minor, so the line shows "null" there, with the categories in the
        // typeMinor slot.
        registerCardEvent(action, major, null, categories, teamId);
    }

    public static void registerPlayerFavorite(String action, String major, String players) {
        // The players go in the typeMinor slot, and minor and teamId are both null.
        registerCardEvent(action, major, null, players, null);
    }

    public static void registerInlineAdOnScreenEvent(String major, String minor, String typeMinor, String teamId, String position, boolean isDFPAd) {
        // The position and the optional prefix form the type. For example, position "3" with
        // isDFPAd true gives the type "DFP inline ad on screen at 3".
        registerCardEvent((isDFPAd ? "DFP " : "") + "inline ad on screen at " + position, major, minor, typeMinor, teamId);
    }

    private static void registerCardEvent(String type, String major, String minor, String typeMinor, String teamId) {
        // Formats the line as "type major / minor / typeMinor / teamId".
        DLog.v("Analytics", type + " " + major + " / " + minor + " / " + typeMinor + " / " + teamId);
    }

    private static void registerNotificationEvent(String type, String pushId, String appId) {
        DLog.v("Analytics", type + " " + pushId + " / " + appId);
    }
}
