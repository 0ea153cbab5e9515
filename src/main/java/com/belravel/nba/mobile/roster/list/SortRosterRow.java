package com.belravel.nba.mobile.roster.list;

import com.belravel.nba.mobile.roster.coaches.Coach;
import com.belravel.nba.mobile.roster.data.SortRosterSection;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;

/**
 * A row of the roster list: a section's heading, its sortable stats header, a player, or a coach.
 */
public class SortRosterRow {

	public enum Type { Heading, Header, Player, Coach }

	public Type type;
	public String heading;
	public SortRosterSection section;
	public StatisticsPlayer player;
	public Coach coach;

	public SortRosterRow(String heading) {
		this.type = Type.Heading;
		this.heading = heading;
	}

	public SortRosterRow(SortRosterSection section, int column) {
		this.type = Type.Header;
		this.section = section;
	}

	public SortRosterRow(StatisticsPlayer player, int column) {
		this.type = Type.Player;
		this.player = player;
	}

	public SortRosterRow(Coach coach) {
		this.type = Type.Coach;
		this.coach = coach;
	}
}
