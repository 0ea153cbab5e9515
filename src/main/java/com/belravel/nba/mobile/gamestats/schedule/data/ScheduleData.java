package com.belravel.nba.mobile.gamestats.schedule.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The team's schedule (Schedule: a Client child, the team itself, with Name, TriCode and Record
 * attributes; Section children with the games).
 */
public class ScheduleData extends ArrayList<GameSection> {

    public static class Team {
        public String name;
        public String triCode;
        public String record;
    }

    public Team client = new Team();

    public ScheduleData(Node node) {
        Node team = node.getChildWithName("Client");
        if (team != null) {
            client.name = team.getAttributeWithName("Name");
            client.triCode = team.getAttributeWithName("TriCode");
            client.record = team.getAttributeWithName("Record");
        }
        for (Node section : node.getChildrenWithName("Section")) add(new GameSection(section));
    }
}
