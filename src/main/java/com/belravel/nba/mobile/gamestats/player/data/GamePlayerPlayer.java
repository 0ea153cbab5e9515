package com.belravel.nba.mobile.gamestats.player.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

/**
 * A player's stats line of one game (Player: Id attribute, Group children).
 */
public class GamePlayerPlayer extends StatsGroups {

	public String id;

	public GamePlayerPlayer(Node node) {
		super(node);
		id = node.getAttributeWithName("Id");
	}
}
