package com.belravel.nba.mobile.personalization.interfaces;

/**
 * The favourite players' media feed: its edit button was tapped.
 */
public interface FavoritePlayerMediaFeedEditButtonClickListener {
    void onEditButtonClicked();
}
