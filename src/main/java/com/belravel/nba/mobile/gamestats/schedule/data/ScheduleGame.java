/*
 * Reads one Game element of the schedule feed into plain fields: the game's id and type, whether
 * the team plays at home, ready-to-show date and time text, both scores, and the opponent's name,
 * tri-code and record.
 */
package com.belravel.nba.mobile.gamestats.schedule.data;

import com.belravel.common.android.xml.Node;

/**
 * A game of the schedule list (Game: Id, Type, Home, DateFormatted, TimeFormatted, HomeScore and
 * AwayScore attributes; an Opponent child with Name, TriCode and Record).
 */
public class ScheduleGame {

    /**
     * Type comes from Enum.valueOf, so an attribute outside these four exact names makes the
     * constructor throw.
     */
    public enum Type { CURRENT, SCHEDULED, FINAL, BYE }

    public String id;
    public Type type;
    public boolean home;
    public String date_formatted;
    public String time_formatted;
    public String homeScore;
    public String awayScore;
    public String opponent;
    public String opponentTriCode;
    public String opponentRecord;

    public ScheduleGame(Node node) {
        id = node.getAttributeWithName("Id");
        type = Type.valueOf(node.getAttributeWithName("Type"));
        home = node.getBooleanAttributeWithName("Home");
        date_formatted = node.getAttributeWithName("DateFormatted");
        time_formatted = node.getAttributeWithName("TimeFormatted");
        homeScore = node.getAttributeWithName("HomeScore");
        awayScore = node.getAttributeWithName("AwayScore");
        Node team = node.getChildWithName("Opponent");
        // Without an Opponent child the three opponent fields stay null.
        if (team != null) {
            opponent = team.getAttributeWithName("Name");
            opponentTriCode = team.getAttributeWithName("TriCode");
            opponentRecord = team.getAttributeWithName("Record");
        }
    }
}
