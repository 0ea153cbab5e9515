package com.belravel.nba.mobile.roster.coaches;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A coach of the coaches feed (Coach: Id, Name, Title and ImageUrl attributes).
 */
public class Coach implements Serializable {

	public String id;
	public String name;
	public String title;
	public String imageUrl;

	public Coach(Node node) {
		id = node.getAttributeWithName("Id");
		name = node.getAttributeWithName("Name");
		title = node.getAttributeWithName("Title");
		imageUrl = node.getAttributeWithName("ImageUrl");
	}
}
