package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.view.View

import com.fenbenor.cavaliers.R
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder

/**
 * A schedule card: its container (R.id.card_schedule_container, where the layout has one) carries
 * the card's background.
 */
open class BaseScheduleViewHolder(itemView: View) : BaseViewHolder(itemView) {

    protected val container: View? = itemView.findViewById(R.id.card_schedule_container)

    override fun bind(card: ShadowCard) {
        updateStyling(card.style)
    }
}
