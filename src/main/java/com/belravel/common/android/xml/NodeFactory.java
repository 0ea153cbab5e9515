/*
 * Walks XmlPullParser events while keeping a stack of the elements still open. A start tag becomes
 * a Node, attached to the element on top of the stack or taken as the root, and is pushed. Text is
 * appended to the top element, and an end tag pops it and trims its text. Byte input is decoded as
 * UTF-8 first.
 */
package com.belravel.common.android.xml;

import android.util.Xml;

import com.belravel.common.android.util.DLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Parses an XML document into a tree of Nodes; returns its root element, or null when the document
 * can't be parsed.
 */
public class NodeFactory {

    public static Node nodeFromBytes(byte[] data) {
        return data == null ? null : nodeFromString(new String(data, StandardCharsets.UTF_8));
    }

    public static Node nodeFromString(String xml) {
        if (xml == null) return null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            Deque<Node> open = new ArrayDeque<Node>();
            Node root = null;
            // All text pieces directly inside an element join its text: for <a> x<b/>y </a>, a
            // gets "xy" and b gets "".
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    Node node = new Node(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    if (open.isEmpty()) root = node;
                    else open.peek().children.add(node);
                    open.push(node);
                } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
                    open.peek().text += parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    Node node = open.pop();
                    node.text = node.text.trim();
                }
            }
            return root;
        } catch (Exception e) {
            // Any parse error discards the whole tree, so callers see null just as they do for
            // null input.
            DLog.e("Error parsing xml", e);
            return null;
        }
    }
}
