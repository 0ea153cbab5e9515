package com.belravel.nba.mobile.gamestats.schedule.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A section of the schedule (Section: Game children).
 */
public class GameSection extends ArrayList<ScheduleGame> {

    public GameSection(Node node) {
        for (Node game : node.getChildrenWithName("Game")) add(new ScheduleGame(game));
    }
}
