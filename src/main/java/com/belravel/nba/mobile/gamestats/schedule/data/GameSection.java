package com.belravel.nba.mobile.gamestats.schedule.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A section of the schedule (Section: Heading attribute; Game children).
 */
public class GameSection extends ArrayList<ScheduleGame> {

    public String heading;

    public GameSection(Node node) {
        heading = node.getAttributeWithName("Heading");
        for (Node game : node.getChildrenWithName("Game")) add(new ScheduleGame(game));
    }
}
