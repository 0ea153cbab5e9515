package com.belravel.nba.mobile.home.cards;

/**
 * Loads the item of a card that has none yet, and rebinds the card at that position of the list.
 */
public interface RecyclerViewDataLoader {
    void loadDataFor(ShadowCard card, int position);
}
