package com.belravel.nba.mobile.home;

import com.belravel.nba.mobile.gamestats.schedule.data.ScheduleData;
import com.belravel.nba.mobile.gamestats.schedule.data.ScheduleGame;

/**
 * A game row of a home list: the game and the team it is shown for.
 */
public class HomeRow {

    public ScheduleGame game;
    public ScheduleData.Team team;

    public HomeRow(ScheduleGame game, ScheduleData.Team team) {
        this.game = game;
        this.team = team;
    }
}
