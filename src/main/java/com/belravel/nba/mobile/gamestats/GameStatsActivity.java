package com.belravel.nba.mobile.gamestats;

import android.os.Bundle;

import com.belravel.common.android.loading.LoadingActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the stats screens of one game, the game given by EXTRA_GAME_ID.
 */
public abstract class GameStatsActivity extends LoadingActivity {

	/** The game's id, as the game stats tabs are given it. */
	public static final String EXTRA_GAME_ID = "Game stats tab activity extra game id";

	public enum GameStatsActivityType { PLAYER }

	/** Canned mode: the canned games' raw resources by game id, one per stats screen (the player stats third); none here. */
	protected static final HashMap<String, ArrayList<Integer>> canned_resources = new HashMap<String, ArrayList<Integer>>();

	protected String gameId;

	protected abstract GameStatsActivityType getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
		super.onCreate(savedInstanceState);
	}
}
