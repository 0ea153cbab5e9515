package com.belravel.nba.mobile.home.recycler

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsManager
import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsReporter
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.util.config.Config

/**
 * A home card of the list. It takes the card's style, reports to analytics when the card comes on
 * screen, is tapped and goes off screen (under cardView's names and the card's type minor), and
 * runs the card's action on a tap.
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** Who the card's analytics go to, and the names they go under (the screen, the card). */
    class CardView(var redesignAnalyticsReporter: RedesignAnalyticsReporter, var major: String?, var minor: String?) {
        var typeMinor: String? = null
    }

    val context: Context = itemView.context
    val inflater: LayoutInflater = LayoutInflater.from(context)
    val cardView = CardView(RedesignAnalyticsManager, null, null)

    abstract fun bind(card: ShadowCard)

    /** The card's background and border, then its colours, each to the views that take it. */
    fun updateStyling(style: Style) {
        itemView.background = GradientDrawable().getStyledRectangleDrawable(
            style.getCardBGColor(context), style.getCardBorderColor(context), 1, style.cardCornerRadius.radiusInDp)
        updateCardPrimaryTextColor(style.getCardPrimaryTextColor(context))
        updateCardSecondaryTextColor(style.getCardSecondaryTextColor(context))
        updateCardPrimaryTintColor(style.getCardPrimaryTintColor(context))
        updateCardPrimaryTintTextColor(style.getCardPrimaryTintTextColor(context))
    }

    open fun updateCardPrimaryTextColor(color: Int) {}

    open fun updateCardSecondaryTextColor(color: Int) {}

    open fun updateCardPrimaryTintColor(color: Int) {}

    open fun updateCardPrimaryTintTextColor(color: Int) {}

    fun overrideAnalyticsTypeMinor(typeMinor: String) {
        cardView.typeMinor = typeMinor
    }

    fun setCardOnClickAction(action: () -> Unit) {
        itemView.setOnClickListener {
            cardView.redesignAnalyticsReporter.reportCardClickEvent(cardView.major, cardView.minor, cardView.typeMinor, Config.APP_ID)
            action()
        }
    }

    open fun onAttachedToWindow() {
        cardView.redesignAnalyticsReporter.reportCardImpressionEvent(false, cardView.major, cardView.minor, cardView.typeMinor, Config.APP_ID, null)
    }

    open fun onDetachedFromWindow() {
        cardView.redesignAnalyticsReporter.reportCardOffScreenEvent(false, cardView.major, cardView.minor, cardView.typeMinor, Config.APP_ID)
    }

    protected fun show(view: View) = view.show()

    protected fun hide(view: View) = view.hide()
}
