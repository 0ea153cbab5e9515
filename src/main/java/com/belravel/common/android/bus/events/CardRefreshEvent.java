package com.belravel.common.android.bus.events;

/**
 * The home card at this position (and the feeds showing the same data) must reload.
 */
public class CardRefreshEvent {
    public final int cardPosition;

    public CardRefreshEvent(int cardPosition){
        this.cardPosition = cardPosition;
    }
}
