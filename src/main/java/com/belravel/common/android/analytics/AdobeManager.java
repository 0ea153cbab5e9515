package com.belravel.common.android.analytics;

import com.belravel.common.android.util.DLog;

/**
 * Stand-in for the Adobe analytics integration (an outside analytics service): off unless the app
 * enables it; events go to the log.
 */
public class AdobeManager {

    public static boolean ADOBE_ENABLED = false;

    public static void trackMenuOpen() {
        DLog.v("Adobe", "menu open");
    }

    public static void trackPushOpenedAppEvent(String title, String tag, String message, String campaign, String pushId) {
        DLog.v("Adobe", "push opened " + pushId + ": " + tag + " / " + message);
    }
}
