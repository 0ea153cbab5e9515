package com.belravel.nba.mobile.home.cards;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;

import java.util.HashMap;
import java.util.Map;

/**
 * One card of the home feed (Card: Design, ContentType, InternalName, AnalyticsId and ItemId
 * attributes; a Style child, Data children with a Key attribute, and its item inline, a BoxScore or
 * a Game). The design names the card's layout: HEADLINE, D27, D14 or F43.
 */
public class ShadowCard {

    public final String design;
    public final Card.ContentType contentType;
    public final String internalName;
    public final String analyticsId;
    public final String itemId;
    /** The card's place in a carousel; -1 for a card of the list. */
    public final int carouselPosition = -1;
    public final Map<String, Object> additionalCardData = new HashMap<String, Object>();
    /** The card's item; null until it is loaded when the feed only names it (ItemId). */
    public Object data;

    private final Style style;

    public ShadowCard(Node node) {
        design = node.getAttributeWithName("Design");
        contentType = Card.ContentType.valueOf(node.getAttributeWithName("ContentType"));
        internalName = node.getAttributeWithName("InternalName");
        analyticsId = node.getAttributeWithName("AnalyticsId");
        itemId = node.getAttributeWithName("ItemId");
        style = new Style(node.getChildWithName("Style"));
        for (Node entry : node.getChildrenWithName("Data")) additionalCardData.put(entry.getAttributeWithName("Key"), entry.getText());
        if (node.hasChildWithName("BoxScore")) data = new BoxScoreData(node.getChildWithName("BoxScore"));
        if (node.hasChildWithName("Game")) data = new ScheduleGame(node.getChildWithName("Game"));
    }

    public Style getStyle() {
        return style;
    }
}
