package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a media feed: its items (Item children).
 */
public class MediaSection {

    private final List<MediaItem> items = new ArrayList<MediaItem>();

    public MediaSection(Node node) {
        for (Node item : node.getChildrenWithName("Item")) items.add(new MediaItem(item));
    }

    public List<MediaItem> getItems() {
        return items;
    }
}
