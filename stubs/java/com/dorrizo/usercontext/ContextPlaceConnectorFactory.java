/*
 * Stand-in for the location-context SDK (geofenced places and the content pushed at them) that the
 * app wraps in GimbalManager; the SDK can not be had here. It delivers the places and content that
 * a run or a test gives it.
 */
package com.dorrizo.usercontext;

import android.app.Activity;

public class ContextPlaceConnectorFactory {

    private static ContextPlaceConnector connector;

    /** The one place connector of the process. */
    public static synchronized ContextPlaceConnector get(Activity activity) {
        if (connector == null) connector = new ContextPlaceConnector();
        return connector;
    }
}
