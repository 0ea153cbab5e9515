package com.belravel.nba.mobile.keepsake;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The keepsake feed: the templates in document order, and the text shown where the feature is
 * unavailable (empty when the feed has none).
 */
public class KeepsakeData {

	private static final String NODE_KEEPSAKE = "Keepsake";
	private static final String NODE_UNAVAILABLE_TEXT = "UnavailableText";

	public ArrayList<Keepsake> keepsakes;
	public String unavailable_text;

	public KeepsakeData(Node node) {
		keepsakes = new ArrayList<Keepsake>(node.countChildrenWithName(NODE_KEEPSAKE));
		for (Node k : node.getChildrenWithName(NODE_KEEPSAKE))
			keepsakes.add(new Keepsake(k));
		String text = node.getTextForChild(NODE_UNAVAILABLE_TEXT);
		unavailable_text = text == null ? "" : text;
	}
}
