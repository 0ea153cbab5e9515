package com.belravel.nba.mobile.bracket.list;

/**
 * A row of the playoff bracket list: a heading, or a game.
 */
public class BracketRow {

	public enum Type { HEADER, GAME }

	public static class Team {
		public String name;
		public String seed;
		public String score;
		public String logo_url;
	}

	public static class Game {
		public String name;
		public String time_formatted;
		public String image_url;
		public boolean disableBoxScore;
		public Team away = new Team();
		public Team home = new Team();
	}

	public Type type;
	public String heading;
	public Game game;
}
