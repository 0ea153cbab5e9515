/*
 * Holds one check-in entry, built either from an XML node or from an existing CheckinGame. The
 * node constructor fills both teams and derives the event name but leaves game null. The game
 * constructor copies the game's fields and leaves both teams null. Neither constructor sets type
 * or came_from_home.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.checkin.data.CheckinGame;
import com.belravel.nba.mobile.checkin.data.CheckinTeam;

import java.io.Serializable;

public class AvailableCheckinData implements Serializable {
	private static final long serialVersionUID = -5263106724664987244L;


	public CheckinTeam home_team, away_team;	
	
	public CheckinGame game;
	
	
	public String id; 
	public String event;
	public String date;
	public String count;
	public boolean available;
	
	public Type type;
	public enum Type {
		HOME_ACTIVITY, CHECKIN_ACTIVITY
	}
	
	public boolean came_from_home;
	
	// Node names
	private static final String NODE_HOME = "HomeTeam";
	private static final String NODE_AWAY = "AwayTeam";
	private static final String NODE_DATE = "Date";
	private static final String NODE_COUNT = "Count";
	
	public AvailableCheckinData(Node node, String id) {
		this.id = id;
		// The match ignores case, so "true" or "TRUE" gives true and any other text gives false.
		this.available = node.getTextForChild("Available").toUpperCase().equals("TRUE");
		this.date = node.getTextForChild(NODE_DATE);

		this.home_team = new CheckinTeam(node.getChildWithName(NODE_HOME));
		this.away_team = new CheckinTeam(node.getChildWithName(NODE_AWAY));
		// The away team comes first, so away "Bulls" and home "Cavaliers" give "Bulls vs.
		// Cavaliers".
		this.event = this.away_team.name + " vs. " + this.home_team.name;

		this.count = node.getTextForChild(NODE_COUNT);
	}
	
	/**
	 * game must be non-null, since all its fields are read directly.
	 */
	public AvailableCheckinData (CheckinGame game) {
		this.game = game;
		this.id = game.id;
		this.available = game.available;
		this.date = game.date;
		this.count = game.count;
		this.event = game.event;
	}
}
