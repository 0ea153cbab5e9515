package com.belravel.nba.mobile.gamestats;

import android.content.Intent;
import android.os.Bundle;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.gamestats.player.GamePlayerActivity;

/**
 * The stats screens of one game (GameStatsActivity.EXTRA_GAME_ID), the selected type extra choosing
 * the one shown. The players' stats are the one screen there is, so it takes this screen's place with
 * the same extras.
 */
public class GameStatsTabActivity extends YinzMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationManager.replaceTopActivity(this, new Intent(this, GamePlayerActivity.class).putExtras(getIntent()));
    }
}
