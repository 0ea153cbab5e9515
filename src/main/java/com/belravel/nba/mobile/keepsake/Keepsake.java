package com.belravel.nba.mobile.keepsake;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One keepsake template of the feed. An OVERLAY is a picture laid over the user's photo in the app;
 * the server makes a WARP out of the photo it is sent. preview_url is the template's picture, which
 * for an OVERLAY is the overlay itself.
 */
public class Keepsake implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Type {OVERLAY, WARP}

	private static final String NODE_ID = "Id";
	private static final String NODE_TYPE = "Type";
	private static final String NODE_PREVIEW_URL = "PreviewUrl";

	public String id;
	public String preview_url;
	public Type type;

	public Keepsake(Node node) {
		id = node.getTextForChild(NODE_ID);
		preview_url = node.getTextForChild(NODE_PREVIEW_URL);
		type = Type.valueOf(node.getTextForChild(NODE_TYPE));
	}
}
