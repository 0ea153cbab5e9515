package com.belravel.nba.mobile.checkin.data;

import com.belravel.common.android.xml.Node;

import java.util.HashMap;

/**
 * The check-in feed: the current game's id (Current), the featured team's tri code (FeatureTri),
 * and the games one can have checked in to, by id.
 */
public class CheckinsData {

	public String current_id;
	public String feature_tri;
	private final HashMap<String, CheckinGame> games = new HashMap<String, CheckinGame>();

	public CheckinsData(Node node) {
		current_id = node.getTextForChild("Current");
		feature_tri = node.getTextForChild("FeatureTri");
		for (Node game : node.getChildrenWithName("Game")) {
			CheckinGame g = new CheckinGame(game);
			games.put(g.id, g);
		}
	}

	public CheckinGame get(String id) {
		return games.get(id);
	}
}
