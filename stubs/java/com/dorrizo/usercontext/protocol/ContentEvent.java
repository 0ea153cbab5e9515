/*
 * Stand-in for the location-context SDK (geofenced places and the content pushed at them) that the
 * app wraps in GimbalManager; the SDK can not be had here. It delivers the places and content that
 * a run or a test gives it.
 */
package com.dorrizo.usercontext.protocol;

import java.util.List;

public class ContentEvent {

    private final List<ContentDescriptor> content;

    public ContentEvent(List<ContentDescriptor> content) {
        this.content = content;
    }

    public List<ContentDescriptor> getContent() {
        return content;
    }
}
