package com.belravel.nba.mobile.gamestats;

import android.content.Intent;
import android.os.Bundle;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.gamestats.player.GamePlayerActivity;

/**
 * The stats screens of one game (EXTRA_GAME_ID), EXTRA_SELECTED_TYPE selecting the one shown. The
 * players' stats are the one screen there is, so it takes this screen's place with the same extras.
 */
public class GameStatsTabActivity extends YinzMenuActivity {

    public static final String EXTRA_GAME_ID = GameStatsActivity.EXTRA_GAME_ID;
    public static final String EXTRA_SELECTED_TYPE = "Game stats tab activity extra selected type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationManager.replaceTopActivity(this, new Intent(this, GamePlayerActivity.class).putExtras(getIntent()));
    }
}
