/*
 * Builds a game's box score from its BoxScore feed element in one constructor pass. Attributes and
 * child texts go into public fields, the AwayTeam and HomeTeam children become BoxScoreTeam
 * objects, and any Buttons child becomes a list of HeadlineButton. The home cards adapter reads
 * box_state to choose the headline layout, and uses tv as the page title when a watch/listen link
 * opens. A State or button Type that is not exactly one of the enum names makes Enum.valueOf, and
 * so the constructor, throw.
 */
package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.model.CardData;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's box score (BoxScore: GameId, State and ClickthroughURL attributes; Timestamp,
 * TimeFormatted, Arena, Tv, Radio, Quarter, ScoreboardQuarter, Clock, Detail children; AwayTeam and
 * HomeTeam; Buttons with Button children: Type, Title, ImageUrl and Url attributes).
 */
public class BoxScoreData {

    /**
     * Matched by Enum.valueOf against the State attribute, so the feed must send these exact
     * upper-case names.
     */
    public enum BoxState { PREVIEW, CURRENT, FINAL }

    /** A button of the game's card: a title, or an image when its type is IMAGE, and its link. */
    public static class HeadlineButton {
        /**
         * Read from the Type attribute with valueOf: only TEXT or IMAGE, case-sensitive.
         */
        public enum Type { TEXT, IMAGE }

        public Type type;
        public String title;
        public String ImageURL;
        public YCUrl ycUrl;

        HeadlineButton(Node node) {
            type = Type.valueOf(node.getAttributeWithName("Type"));
            title = node.getAttributeWithName("Title");
            ImageURL = node.getAttributeWithName("ImageUrl");
            ycUrl = new YCUrl(node.getAttributeWithName("Url"));
        }
    }

    public String gameId;
    public BoxState box_state;
    public String timestamp;
    public String time_formatted;
    public String arena;
    public String venue;
    public String tv;
    public String radio;
    public String quarter;
    public String scoreboardQuarter;
    public String clock;
    public String detail;
    public String detail_value;
    public BoxScoreTeam awayTeam;
    public BoxScoreTeam homeTeam;
    public boolean hasXmlButtonSupport;
    public List<HeadlineButton> headlineButtons = new ArrayList<HeadlineButton>();
    public CardData cardData;

    public BoxScoreData(Node node) {
        gameId = node.getAttributeWithName("GameId");
        box_state = BoxState.valueOf(node.getAttributeWithName("State"));
        cardData = new CardData(node);
        timestamp = node.getTextForChild("Timestamp");
        time_formatted = node.getTextForChild("TimeFormatted");
        // arena and venue both hold the same Arena text, so code reading either field gets it.
        arena = venue = node.getTextForChild("Arena");
        tv = node.getTextForChild("Tv");
        radio = node.getTextForChild("Radio");
        quarter = node.getTextForChild("Quarter");
        scoreboardQuarter = node.getTextForChild("ScoreboardQuarter");
        clock = node.getTextForChild("Clock");
        // detail and detail_value both hold the Detail text.
        detail = detail_value = node.getTextForChild("Detail");
        // Each team child is expected to be present, since BoxScoreTeam reads its attributes
        // straight from the node it is given.
        awayTeam = new BoxScoreTeam(node.getChildWithName("AwayTeam"));
        homeTeam = new BoxScoreTeam(node.getChildWithName("HomeTeam"));
        // Records only whether a Buttons child exists: an empty Buttons element still counts as
        // button support, while a box score without one leaves headlineButtons empty.
        hasXmlButtonSupport = node.hasChildWithName("Buttons");
        if (hasXmlButtonSupport) {
            for (Node button : node.getChildWithName("Buttons").getChildrenWithName("Button")) headlineButtons.add(new HeadlineButton(button));
        }
    }
}
