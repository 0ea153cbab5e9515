package com.belravel.nba.mobile.gamestats.player.list;

import com.belravel.nba.mobile.gamestats.player.data.GamePlayerPlayer;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerSection;

/**
 * A row of the player stats list: a section's header, or a player's line.
 */
public class GamePlayerRow {

	public GamePlayerSection section;
	public GamePlayerPlayer player;

	public GamePlayerRow(GamePlayerSection section) {
		this.section = section;
	}

	public GamePlayerRow(GamePlayerPlayer player) {
		this.player = player;
	}
}
