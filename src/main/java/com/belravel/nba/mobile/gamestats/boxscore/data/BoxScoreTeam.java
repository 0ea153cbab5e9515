package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

/**
 * A team of a box score (TriCode, Score, Record, Timeouts, Fouls and, once the game is over,
 * Result attributes).
 */
public class BoxScoreTeam {

    public enum Result { WIN, LOSS }

    public String triCode;
    public String score;
    public String record;
    public int timeouts;
    public String fouls;
    /** null until the game has a result. */
    public Result gameResult;

    BoxScoreTeam(Node node) {
        triCode = node.getAttributeWithName("TriCode");
        score = node.getAttributeWithName("Score");
        record = node.getAttributeWithName("Record");
        timeouts = node.hasAttributeWithName("Timeouts") ? Integer.parseInt(node.getAttributeWithName("Timeouts")) : 0;
        fouls = node.getAttributeWithName("Fouls");
        if (node.hasAttributeWithName("Result")) gameResult = Result.valueOf(node.getAttributeWithName("Result"));
    }
}
