package com.belravel.nba.mobile.home.data;

import com.belravel.nba.mobile.roster.data.SortRosterData;
import com.belravel.nba.mobile.roster.data.SortRosterSection;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;

import java.util.ArrayList;

/**
 * The item of a roster card: the players of all the roster's sections, in order.
 */
public class RosterData {

	public ArrayList<StatisticsPlayer> players = new ArrayList<StatisticsPlayer>();

	public RosterData(SortRosterData roster) {
		for (SortRosterSection section : roster.sections) players.addAll(section.players);
	}
}
