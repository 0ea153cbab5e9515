/*
 * Wraps a card's Style element and reads its attributes on demand. The four plain settings are
 * read once in the constructor, while each colour is read again every time its getter is called.
 * Every value goes through attribute(), which returns the given default when the element or that
 * attribute is absent. Colour getters fall back to the app's card colour resources instead.
 */
package com.belravel.nba.mobile.home.cards;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.xml.Node;
import com.fenbenor.cavaliers.R;

/**
 * A card's look (Style: colours as #RRGGBB attributes, SponsorLogoUrl, BackgroundImageUrl,
 * UseCustomFont, CornerRadius in dp). A colour the feed does not give is the app's card colour.
 */
public class Style {

    public static class CornerRadius {
        public final int radiusInDp;

        CornerRadius(int radiusInDp) {
            this.radiusInDp = radiusInDp;
        }
    }

    public final String sponsorLogoUrl;
    public final String cardBackgroundImageUrl;
    public final boolean useCustomFont;
    public final CornerRadius cardCornerRadius;

    /**
     * Kept so the colour getters can read attributes later; it may be null.
     */
    private final Node node;

    /** node: the card's Style element, or null for the app's look. */
    public Style(Node node) {
        this.node = node;
        sponsorLogoUrl = attribute("SponsorLogoUrl", "");
        cardBackgroundImageUrl = attribute("BackgroundImageUrl", "");
        // Boolean.parseBoolean gives true only for the text "true" in any letter case; any other
        // value gives false.
        useCustomFont = Boolean.parseBoolean(attribute("UseCustomFont", "false"));
        // Defaults to 8 dp; a value that is not a whole number makes Integer.parseInt, and so the
        // constructor, throw.
        cardCornerRadius = new CornerRadius(Integer.parseInt(attribute("CornerRadius", "8")));
    }

    private String attribute(String name, String otherwise) {
        // Tests for the attribute itself as well as the node, so a Style element that lacks one
        // attribute still gets the default for that attribute.
        return node != null && node.hasAttributeWithName(name) ? node.getAttributeWithName(name) : otherwise;
    }

    private int color(Context context, String name, int res) {
        String value = attribute(name, null);
        // Color.parseColor turns #RRGGBB text such as #FF0000 into an opaque colour and throws on
        // a malformed value. Only an absent attribute falls back to the resource colour.
        return value != null ? Color.parseColor(value) : ContextCompat.getColor(context, res);
    }

    public int getCardBGColor(Context context) { return color(context, "BGColor", R.color.cards_BG_color); }
    public int getCardBorderColor(Context context) { return color(context, "BorderColor", R.color.cards_border_color); }
    public int getCardPrimaryTextColor(Context context) { return color(context, "PrimaryTextColor", R.color.cards_primary_text_color); }
    public int getCardSecondaryTextColor(Context context) { return color(context, "SecondaryTextColor", R.color.cards_secondary_text_color); }
    public int getCardTertiaryTextColor(Context context) { return color(context, "TertiaryTextColor", R.color.cards_tertiary_text_color); }
    public int getCardPrimaryTintColor(Context context) { return color(context, "PrimaryTintColor", R.color.cards_tint_primary_color); }
    public int getCardSecondaryTintColor(Context context) { return color(context, "SecondaryTintColor", R.color.cards_tint_secondary_color); }
    public int getCardTertiaryTintColor(Context context) { return color(context, "TertiaryTintColor", R.color.cards_tint_tertiary_color); }
    public int getCardPrimaryTintTextColor(Context context) { return color(context, "PrimaryTintTextColor", R.color.cards_primary_tint_text_color); }
}
