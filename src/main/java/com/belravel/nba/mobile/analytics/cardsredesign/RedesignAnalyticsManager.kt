package com.belravel.nba.mobile.analytics.cardsredesign

import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem

/**
 * This object is responsible to publish the
 * appropriate analytics calls for actions on various Card objects when seen by the user.
 */
object RedesignAnalyticsManager : RedesignAnalyticsReporter {

    /**
     * Reports to analytics the event where a user a sees a Card on screen (ie. is shown on screen for the first time).
     * @param isRedesignCarouselCard Indicates whether this card is part of a carousel (and which is part of the new homepage redesign)
     * @param resourceMajor The major parameter (in this case the name of current Activity, as displayed in analytics)
     * @param resourceMinor The minor parameter (in this case the name of the FeedItem, as displayed in analytics)
     * @param typeMinor The type minor parameter (ie. the type of Card/content type, as displayed in analytics)
     * @param teamId The teamId of the current card's team (if this refers to a team specific card)
     * @param cardImpCustomAction If it is set it will run the custom action, else will run the default card impression action based on isRedesignCarouselCard
     */
    override fun reportCardImpressionEvent(isRedesignCarouselCard : Boolean, resourceMajor : String?, resourceMinor : String?,
                                           typeMinor : String?, teamId : String?, cardImpCustomAction : Runnable?) {
        // A custom action replaces the default impression event entirely; nothing else is
        // reported.
        if(cardImpCustomAction != null)
            cardImpCustomAction.run()
        else if(!isRedesignCarouselCard)
            AnalyticsManager.registerCardViewOnScreenEvent(resourceMajor, resourceMinor, typeMinor, teamId)
            else AnalyticsManager.registerCardOnScreenEvent(resourceMajor, resourceMinor, typeMinor, teamId)
    }


    /**
     * Reports to analytics the event where a user clicks on a Card item from the view (ie. a card is clicked, is carousel, etc.)
     * @param resourceMajor The major parameter (in this case the name of current Activity, as displayed in analytics)
     * @param resourceMinor The minor parameter (in this case the name of the FeedItem, as displayed in analytics)
     * @param typeMinor The type minor parameter (ie. the type of Card/content type, as displayed in analytics)
     * @param teamId The teamId of the current card's team (if this refers to a team specific card)
     */
    override fun reportCardClickEvent(resourceMajor : String?, resourceMinor : String?, typeMinor : String?, teamId : String?) {
        // Clicks always log the CardView event, whether or not the card is in a carousel.
        AnalyticsManager.registerCardViewClickEvent(resourceMajor, resourceMinor, typeMinor, teamId)
    }


    /**
     * Reports to analytics the event when a Card item is no longer in view from the view (ie. a card is fully scrolled off the view)
     * @param isRedesignCarouselCard Indicates whether this card is part of a carousel (and which is part of the new homepage redesign)
     * @param resourceMajor The major parameter (in this case the name of current Activity, as displayed in analytics)
     * @param resourceMinor The minor parameter (in this case the name of the FeedItem, as displayed in analytics)
     * @param typeMinor The type minor parameter (ie. the type of Card/content type, as displayed in analytics)
     * @param teamId The teamId of the current card's team (if this refers to a team specific card)
     */
    override fun reportCardOffScreenEvent(isRedesignCarouselCard : Boolean, resourceMajor : String?, resourceMinor : String?,
                                               typeMinor : String?, teamId : String?) {
        if(!isRedesignCarouselCard)
            AnalyticsManager.registerCardViewOffScreenEvent(resourceMajor, resourceMinor, typeMinor, teamId)
        else AnalyticsManager.registerCardOffScreenEvent(resourceMajor, resourceMinor, typeMinor, teamId)
    }


    /**
     * A helper method that builds the type minor string for the analytical event
     * Precondition: carouselPosition MUST be set for cards that are in a carousel, otherwise the
     * carouselPosition will be missing from the type minor
     */
    override fun buildAnalyticsTypeMinor(contentType : Card.ContentType, analyticsId : String?, carouselPosition : Int, itemId : String?) : String {
        //If carouselPosition is not -1 (i.e is set), this is a carousel card, so carouselPosition should be in the analytics type minor
        return if(carouselPosition != -1) "$contentType|$itemId|$analyticsId|$carouselPosition"
        else "$contentType|$itemId|$analyticsId"
    }


    override fun buildAnalyticsTypeMinorForTopCategoryCardClick(analyticsId: String?, itemTitle: String?) : String {
        // The middle field is left empty. Example: title "News" and analyticsId "7" give
        // "News||7". A null value prints as "null".
        return "$itemTitle||$analyticsId"
    }


    /**
     * A helper method that builds the type minor string for the Top Categories card analytical events
     */
    override fun buildAnalyticsTypeMinorForTopCategoryCardImp(analyticsId: String?) : String {
        // Example: analyticsId "7" gives "TopCategory||7".
        return "TopCategory||$analyticsId"
    }


    /**
     * Makes the analytics call to log the currently selected categories (or favorite players)
     * @param teamId The teamId of the current card's team
     */
    override fun reportCurrSelectedCategories(categories: List<*>, teamId : String?) {
        var s = ""
        var hasTopCategory = false

        // This builds a pipe-joined list, with the separator left off only at the last index.
        // Example: items titled "Scores" and "News" give "Scores|News". Elements that are neither
        // TopCategoriesCardItem nor String add nothing.
        for((i, category) in categories.withIndex()) {
            if(category is TopCategoriesCardItem) {
                s +=  (if(i == categories.size-1) category.title else category.title + "|")
                // Even one TopCategoriesCardItem in the list sends the whole list as a
                // top-category event.
                if(!hasTopCategory)
                    hasTopCategory = true
            }
            else if(category is String)
                s +=  (if(i == categories.size-1) category else category + "|")
        }

        // Lists holding only strings, or empty lists, are reported as a player-favorite event with
        // an empty or joined string, and without teamId.
        if(hasTopCategory) {
            AnalyticsManager.registerTopCategoriesCardActionEvent("CHOOSE_TOP_CATEGORY", null, s, teamId)
        }
        else AnalyticsManager.registerPlayerFavorite("CHOOSE_FAVORITE_PLAYER", null, s)
    }


    /**
     * A special method only reserved for reporting A14 card impression events.
     * It simply sends an onScreen event for each of the two different media items that are presented at once
     */
    override fun reportA14CardImpressionEvent(resourceMajor : String?, resourceMinor: String?, mediaItem1id : String?,
                                                  mediaItem2id : String?, teamId : String?, analyticsId : String?) {
        // Both strings follow the non-carousel format of buildAnalyticsTypeMinor,
        // "Media|itemId|analyticsId", sharing one analyticsId.
        val typeMinor1 = "${Card.ContentType.Media}|$mediaItem1id|$analyticsId"
        val typeMinor2 = "${Card.ContentType.Media}|$mediaItem2id|$analyticsId"
        // Each media item gets its own on-screen event, so one card yields two impressions.
        AnalyticsManager.registerCardViewOnScreenEvent(resourceMajor, resourceMinor, typeMinor1, teamId)
        AnalyticsManager.registerCardViewOnScreenEvent(resourceMajor, resourceMinor, typeMinor2, teamId)
    }


    /**
     * A special method to report an inline ad card impression event.
     * @param isDFPAd Indicates whether this card is a DFP ad and treats the code accordingly
     */
    override fun reportInlineAdCardImpressionEvent(resourceMajor : String?, resourceMinor : String?,
                                                       typeMinor : String?, teamId : String?, position : String?, isDFPAd : Boolean) {
        // The teamId parameter is not passed on; the fourth argument is always null.
        AnalyticsManager.registerInlineAdOnScreenEvent(resourceMajor, resourceMinor, typeMinor, null, position, isDFPAd)
    }

}
