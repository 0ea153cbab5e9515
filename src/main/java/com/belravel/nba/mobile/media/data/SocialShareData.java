/*
 * Holds Facebook text, Twitter text, a share URL and general text, each read from a child element
 * of a social XML node by name. It is Serializable with a fixed serialVersionUID, so serialized
 * copies stay compatible while the fields are unchanged.
 */
package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class SocialShareData implements Serializable {
	private final static String NODE_FB = "Facebook";
	private final static String NODE_TWITTER = "Twitter";
	private final static String NODE_URL = "SocialUrl";
	private final static String NODE_TEXT = "Text";
	private static final long serialVersionUID = 3314210707714415136L;
	public String facebook;
	public String twitter;
	public String url;
	public String text;
	
	public SocialShareData(Node social) {
		facebook = social.getTextForChild(NODE_FB);
		twitter = social.getTextForChild(NODE_TWITTER);
		url = social.getTextForChild(NODE_URL);
		text = social.getTextForChild(NODE_TEXT);
	}
}
