/*
 * Stand-in for the location-context SDK (geofenced places and the content pushed at them) that the
 * app wraps in GimbalManager; the SDK can not be had here. It delivers the places and content that
 * a run or a test gives it.
 */
package com.dorrizo.usercontext.protocol;

import java.util.HashMap;
import java.util.Map;

/** Named text attributes of a piece of content. */
public class ContentAttributes {

    private final Map<String, String> attributes;

    public ContentAttributes(Map<String, String> attributes) {
        this.attributes = attributes == null ? new HashMap<String, String>() : attributes;
    }

    public String getStringAttribute(String name) {
        return attributes.get(name);
    }
}
