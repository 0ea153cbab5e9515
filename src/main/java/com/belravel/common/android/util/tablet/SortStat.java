package com.belravel.common.android.util.tablet;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One cell of a stats table: the value shown, how it is drawn (Type, Width "L"/"S"), and the rank
 * its column sorts by: the Rank attribute, else the value as a number, else 0.
 */
public class SortStat implements Serializable {

    public enum Type { STAT, SB, PLAYER_CARD, LOGO }

    public Type type = Type.STAT;
    public String value;
    public String width;
    public Double rank;

    public SortStat(Node node) {
        if (node.hasAttributeWithName("Type")) type = Type.valueOf(node.getAttributeWithName("Type"));
        value = node.getText();
        width = node.getAttributeWithName("Width");
        rank = number(node.hasAttributeWithName("Rank") ? node.getAttributeWithName("Rank") : value);
    }

    private static Double number(String s) {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
