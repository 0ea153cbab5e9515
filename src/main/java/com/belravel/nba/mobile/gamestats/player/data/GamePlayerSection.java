package com.belravel.nba.mobile.gamestats.player.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A section of a team's player stats (starters, bench): its header row (Group children) and its
 * players.
 */
public class GamePlayerSection extends StatsGroups {

	public ArrayList<GamePlayerPlayer> players = new ArrayList<GamePlayerPlayer>();

	public GamePlayerSection(Node node) {
		super(node);
		for (Node player : node.getChildrenWithName("Player")) players.add(new GamePlayerPlayer(player));
	}
}
