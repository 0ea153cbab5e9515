package com.belravel.common.android.model;

import java.io.Serializable;

/**
 * What a home card of an item links to.
 */
public class CardData implements Serializable {

    /** A data row that can give the card data of its item. */
    public interface CardDataProvider {
        CardData getCardData();
    }

    public String clickthroughURL;
}
