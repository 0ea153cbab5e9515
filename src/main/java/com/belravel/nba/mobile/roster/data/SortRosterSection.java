package com.belravel.nba.mobile.roster.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;

import java.util.ArrayList;

/**
 * A section of the roster (Section: Heading attribute), with its stats header (Group children) and
 * its players.
 */
public class SortRosterSection extends StatsGroups {

	public String major_heading;
	public ArrayList<StatisticsPlayer> players = new ArrayList<StatisticsPlayer>();

	public SortRosterSection(Node node) {
		super(node);
		major_heading = node.getAttributeWithName("Heading");
		for (Node player : node.getChildrenWithName("Player")) players.add(new StatisticsPlayer(player));
	}
}
