package com.belravel.common.android.analytics;

import com.belravel.common.android.util.DLog;

/**
 * Stand-in for the Omniture analytics integration (an outside analytics service): off unless the
 * app enables it; events go to the log.
 */
public class OmnitureManager {

    public static boolean OMNITURE_ENABLED = false;

    public static void reportMenu(boolean subscriber) {
        DLog.v("Omniture", "menu open, subscriber: " + subscriber);
    }
}
