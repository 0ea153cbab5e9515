package com.belravel.nba.mobile.statistics.player;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.fenbenor.cavaliers.R;

/**
 * A player's screen, opened with the player's id: the platform's plain screen with its title.
 */
public class PlayerActivity extends YinzMenuActivity {

	public static final String EXTRA_PLAYER_ID = "Player activity extra player id";

	public static Intent getIntent(Context context, String id) {
		return new Intent(context, PlayerActivity.class).putExtra(EXTRA_PLAYER_ID, id);
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		titlebar.setCenterTitle(R.string.player_title);
	}
}
