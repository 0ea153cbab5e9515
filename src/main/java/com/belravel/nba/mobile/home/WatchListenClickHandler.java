package com.belravel.nba.mobile.home;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;

/**
 * Handles a game card's watch/listen link (the WATCH_LISTEN feature) for that game.
 */
public interface WatchListenClickHandler {
    void onWatchListenClick(YCUrl ycUrl, BoxScoreData gameData);
}
