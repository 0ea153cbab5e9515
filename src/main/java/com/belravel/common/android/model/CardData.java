package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * What a home card of an item links to (the item's ClickthroughURL attribute; empty for none).
 */
public class CardData implements Serializable {

    /** A data row that can give the card data of its item. */
    public interface CardDataProvider {
        CardData getCardData();
    }

    public String clickthroughURL;

    public CardData(Node node) {
        clickthroughURL = node.hasAttributeWithName("ClickthroughURL") ? node.getAttributeWithName("ClickthroughURL") : "";
    }
}
