/*
 * Builds a media feed from an XML node: each Section child becomes a MediaSection, kept in
 * document order in mediaSections.
 */
package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A media feed: its sections (Section children).
 */
public class Media {

    public List<MediaSection> mediaSections = new ArrayList<MediaSection>();

    public Media(Node node) {
        for (Node section : node.getChildrenWithName("Section")) mediaSections.add(new MediaSection(section));
    }
}
