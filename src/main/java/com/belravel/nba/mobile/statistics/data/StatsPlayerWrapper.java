package com.belravel.nba.mobile.statistics.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of players to put into a Bundle.
 */
public class StatsPlayerWrapper implements Serializable {

    public ArrayList<StatisticsPlayer> statisticsPlayers;

    public StatsPlayerWrapper(ArrayList<StatisticsPlayer> statisticsPlayers) {
        this.statisticsPlayers = statisticsPlayers;
    }
}
