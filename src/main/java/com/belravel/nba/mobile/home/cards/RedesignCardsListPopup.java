package com.belravel.nba.mobile.home.cards;

import androidx.fragment.app.FragmentActivity;

import com.belravel.nba.mobile.home.recycler.fragment.RosterListDialogFragment;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;

import java.util.ArrayList;

/**
 * Opens the pickers of the home cards over the home screen, in the card's colours.
 */
public class RedesignCardsListPopup {

    private final FragmentActivity activity;

    public RedesignCardsListPopup(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The favourite-players picker of the card at cardPosition: all players, the current favourites. */
    public void showEditCategoriesPopup(ArrayList<StatisticsPlayer> allCategories, ArrayList<StatisticsPlayer> currentSelectedCategories,
                                         Style style, int cardPosition, boolean imageMaskEnabled, String internalName) {
        RosterListDialogFragment.newInstance(allCategories, currentSelectedCategories, style.getCardBorderColor(activity),
                style.getCardBGColor(activity), style.getCardPrimaryTintColor(activity), style.getCardPrimaryTextColor(activity),
                style.getCardSecondaryTextColor(activity), style.getCardSecondaryTintColor(activity),
                style.getCardTertiaryTintColor(activity), style.getCardTertiaryTextColor(activity), cardPosition,
                imageMaskEnabled, internalName).show(activity.getSupportFragmentManager(), internalName);
    }
}
