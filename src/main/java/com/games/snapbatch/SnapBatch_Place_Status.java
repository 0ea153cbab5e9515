/*
 * Lists the places the app can show, in declared ordinal order.
 */
package com.games.snapbatch;

public enum SnapBatch_Place_Status {
    HOME,
    NEWGAMES,
    TRIVIAPACK,
    AWAITINGGAMES,
    COMPLETEEVENTS,
    CHALLENGES,
    LEADERBOARD,
    COMPLETEGAMES,
    PRIZES
}
