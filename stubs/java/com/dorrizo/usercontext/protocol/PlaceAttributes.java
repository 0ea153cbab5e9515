/*
 * Stand-in for the location-context SDK (geofenced places and the content pushed at them) that the
 * app wraps in GimbalManager; the SDK can not be had here. It delivers the places and content that
 * a run or a test gives it.
 */
package com.dorrizo.usercontext.protocol;

import java.util.HashMap;
import java.util.Map;

public class PlaceAttributes {

    private final Map<String, String> attributes;

    public PlaceAttributes(Map<String, String> attributes) {
        this.attributes = new HashMap<String, String>(attributes);
    }
}
