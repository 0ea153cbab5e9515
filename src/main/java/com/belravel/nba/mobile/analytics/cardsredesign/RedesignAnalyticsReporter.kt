/*
 * Declares the analytics calls made for home cards: impression, click and off-screen events, and
 * the A14 and inline ad impressions. Builder methods turn a card's content type, analytics id,
 * carousel position and item id into the typeMinor string that the report methods take.
 */
package com.belravel.nba.mobile.analytics.cardsredesign

import com.belravel.nba.mobile.home.cards.Card

/**
 * Reports what the user sees and taps of the home cards to analytics.
 */
interface RedesignAnalyticsReporter {

    /**
     * The Runnable and every String parameter are nullable.
     */
    fun reportCardImpressionEvent(isRedesignCarouselCard: Boolean, resourceMajor: String?, resourceMinor: String?,
                                  typeMinor: String?, teamId: String?, cardImpCustomAction: Runnable?)

    fun reportCardClickEvent(resourceMajor: String?, resourceMinor: String?, typeMinor: String?, teamId: String?)

    fun reportCardOffScreenEvent(isRedesignCarouselCard: Boolean, resourceMajor: String?, resourceMinor: String?,
                                 typeMinor: String?, teamId: String?)

    /**
     * The builders return a non-null String, which callers can pass as typeMinor to the report
     * methods.
     */
    fun buildAnalyticsTypeMinor(contentType: Card.ContentType, analyticsId: String?, carouselPosition: Int, itemId: String?): String

    fun buildAnalyticsTypeMinorForTopCategoryCardClick(analyticsId: String?, itemTitle: String?): String

    fun buildAnalyticsTypeMinorForTopCategoryCardImp(analyticsId: String?): String

    fun reportCurrSelectedCategories(categories: List<*>, teamId: String?)

    fun reportA14CardImpressionEvent(resourceMajor: String?, resourceMinor: String?, mediaItem1id: String?,
                                     mediaItem2id: String?, teamId: String?, analyticsId: String?)

    fun reportInlineAdCardImpressionEvent(resourceMajor: String?, resourceMinor: String?, typeMinor: String?,
                                          teamId: String?, position: String?, isDFPAd: Boolean)
}
