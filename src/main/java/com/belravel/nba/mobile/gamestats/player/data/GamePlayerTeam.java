package com.belravel.nba.mobile.gamestats.player.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * One team's player stats of a game (Team: Name attribute, Section children).
 */
public class GamePlayerTeam extends ArrayList<GamePlayerSection> {

	public String name;

	public GamePlayerTeam(Node node) {
		name = node.getAttributeWithName("Name");
		for (Node section : node.getChildrenWithName("Section")) add(new GamePlayerSection(section));
	}
}
