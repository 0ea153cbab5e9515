package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

/**
 * One item of a media feed (Item: Type attribute, N news, V video...; a Title child).
 */
public class MediaItem {

    public String type;
    public String title;

    public MediaItem(Node node) {
        type = node.getAttributeWithName("Type");
        title = node.getTextForChild("Title");
    }
}
