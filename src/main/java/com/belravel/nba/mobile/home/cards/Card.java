package com.belravel.nba.mobile.home.cards;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.home.data.RosterData;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;

/**
 * The kinds of content a home card shows, and the card's item of each kind (null while the card has
 * none, e.g. before its data is loaded).
 */
public class Card {

    public enum ContentType { Media, Game, Schedule, Roster }

    public static RosterData getRosterItemsCardItems(ShadowCard card) {
        return card.data instanceof RosterData ? (RosterData) card.data : null;
    }

    public static BoxScoreData getGameStatsItem(ShadowCard card) {
        return card.data instanceof BoxScoreData ? (BoxScoreData) card.data : null;
    }

    public static ScheduleGame getScheduleItem(ShadowCard card) {
        return card.data instanceof ScheduleGame ? (ScheduleGame) card.data : null;
    }
}
