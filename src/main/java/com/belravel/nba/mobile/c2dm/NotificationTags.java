package com.belravel.nba.mobile.c2dm;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The push tags a user can subscribe to, one per Tag child of the tag config.
 */
public class NotificationTags extends ArrayList<NotificationTag> {

	public NotificationTags(Node tags_node) {
		if (tags_node == null)
			return;
		for (Node n : tags_node.getChildrenWithName("Tag"))
			add(new NotificationTag(n));
	}
}
