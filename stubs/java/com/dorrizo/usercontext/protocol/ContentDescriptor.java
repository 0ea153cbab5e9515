/*
 * Stand-in for the location-context SDK (geofenced places and the content pushed at them) that the
 * app wraps in GimbalManager; the SDK can not be had here. It delivers the places and content that
 * a run or a test gives it.
 */
package com.dorrizo.usercontext.protocol;

/** One piece of content pushed at a place. */
public class ContentDescriptor {

    private final String title;
    private final String contentDescription;
    private final String contentUrl;
    private final ContentAttributes contentAttributes;

    public ContentDescriptor(String title, String contentDescription, String contentUrl, ContentAttributes contentAttributes) {
        this.title = title;
        this.contentDescription = contentDescription;
        this.contentUrl = contentUrl;
        this.contentAttributes = contentAttributes == null ? new ContentAttributes(null) : contentAttributes;
    }

    public String getTitle() {
        return title;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public ContentAttributes getContentAttributes() {
        return contentAttributes;
    }
}
