package com.belravel.nba.mobile.gamestats.player.data;

import com.belravel.common.android.xml.Node;

/**
 * The player stats feed of one game: both teams (Team with Type Away or Home); the team shown first
 * is the app's own (ClientTeam attribute), the home team when it is not told.
 */
public class GamePlayerData {

	public enum Team { Home, Away }

	public String gameId;
	public GamePlayerTeam awayTeam, homeTeam;
	public Team defaultTeam = Team.Home;

	public GamePlayerData(Node node, String gameId) {
		this.gameId = gameId;
		if (node.hasAttributeWithName("ClientTeam")) defaultTeam = Team.valueOf(node.getAttributeWithName("ClientTeam"));
		for (Node team : node.getChildrenWithName("Team")) {
			if (Team.valueOf(team.getAttributeWithName("Type")) == Team.Away) awayTeam = new GamePlayerTeam(team);
			else homeTeam = new GamePlayerTeam(team);
		}
	}
}
