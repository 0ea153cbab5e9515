package com.belravel.nba.mobile.schedule.data;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A game of the team's schedule as a schedule card shows it (Game: Type, Date (ISO 8601),
 * DateFormatted, Home, TBA, Result and Week attributes; an Opponent child with TriCode; Button
 * children with Title, ImageUrl and Url attributes).
 */
public class ScheduleGame {

    public enum Type { CURRENT, SCHEDULED, FINAL, BYE }

    public static class Opponent {
        public String tricode;
    }

    public static class Button {
        public String Title;
        public String imageUrl;
        public YCUrl ycUrl;
    }

    public Type type;
    /** The game's date as the feed gives it (ISO 8601). */
    public String dateObject;
    public String date_formatted;
    public boolean home;
    public boolean isTBA;
    public String result;
    public String weekLabel;
    public Opponent opponent = new Opponent();
    public ArrayList<Button> buttons = new ArrayList<Button>();

    public ScheduleGame(Node node) {
        type = Type.valueOf(node.getAttributeWithName("Type"));
        dateObject = node.hasAttributeWithName("Date") ? node.getAttributeWithName("Date") : "";
        date_formatted = node.getAttributeWithName("DateFormatted");
        home = node.getBooleanAttributeWithName("Home");
        isTBA = node.getBooleanAttributeWithName("TBA");
        result = node.getAttributeWithName("Result");
        weekLabel = node.getAttributeWithName("Week");
        if (node.hasChildWithName("Opponent")) opponent.tricode = node.getChildWithName("Opponent").getAttributeWithName("TriCode");
        for (Node b : node.getChildrenWithName("Button")) {
            Button button = new Button();
            button.Title = b.getAttributeWithName("Title");
            button.imageUrl = b.getAttributeWithName("ImageUrl");
            button.ycUrl = new YCUrl(b.getAttributeWithName("Url"));
            buttons.add(button);
        }
    }
}
