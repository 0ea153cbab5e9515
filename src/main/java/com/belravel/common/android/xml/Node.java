/*
 * A mutable tree element that NodeFactory fills by writing the package-private fields directly;
 * callers read it through the getters. Child lookups scan the children in document order, so the
 * first match wins, and a missing name gives null, an empty list, 0 or false.
 */
package com.belravel.common.android.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a parsed XML document: its name, attributes, text and child elements.
 */
public class Node {

    final String name;
    /**
     * LinkedHashMap keeps the attributes in the order the parser reported them.
     */
    final Map<String, String> attributes = new LinkedHashMap<String, String>();
    final List<Node> children = new ArrayList<Node>();
    /**
     * Starts empty, not null, so the parser can append text pieces with += and a childless element
     * reads as "".
     */
    String text = "";

    Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getAttributeWithName(String attribute) {
        return attributes.get(attribute);
    }

    public boolean hasAttributeWithName(String attribute) {
        return attributes.containsKey(attribute);
    }

    public boolean getBooleanAttributeWithName(String attribute) {
        // Boolean.parseBoolean is true only for "true" in any case, so a missing attribute (null),
        // "1" or "yes" all give false.
        return Boolean.parseBoolean(getAttributeWithName(attribute));
    }

    public Node getChildWithName(String child) {
        for (Node n : children) {
            if (n.name.equals(child)) return n;
        }
        return null;
    }

    public ArrayList<Node> getChildrenWithName(String child) {
        ArrayList<Node> list = new ArrayList<Node>();
        for (Node n : children) {
            if (n.name.equals(child)) list.add(n);
        }
        return list;
    }

    public int countChildrenWithName(String child) {
        return getChildrenWithName(child).size();
    }

    public boolean hasChildWithName(String child) {
        return getChildWithName(child) != null;
    }

    /** The text of the first child with this name, or null when there is none. */
    public String getTextForChild(String child) {
        Node n = getChildWithName(child);
        return n == null ? null : n.text;
    }

    public boolean getBooleanChildWithName(String child) {
        return Boolean.parseBoolean(getTextForChild(child));
    }
}
