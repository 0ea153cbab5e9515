/*
 * Binds a roster card in the home feed. bind either asks the loader to fetch roster data for the
 * card's adapter position or, once the card carries that data, rebuilds the horizontal row of
 * player items. The row starts with an edit item, followed by one item for each player whose id is
 * among the stored favorite player ids, in the order of those ids; with no stored ids a prompt
 * text follows the edit item instead. The bottom button's text and action depend on whether
 * favorites exist and whether the card's additional data holds a "buttonUrl" key.
 * currentSelectedCategories holds the favorites shown by the latest data bind and is handed to the
 * edit popup, while subscription keeps a login-event registration until the event fires or the
 * view detaches.
 */
package com.belravel.nba.mobile.home.recycler.rosterviewholders

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.fenbenor.cavaliers.R
import com.squareup.picasso.Picasso
import com.belravel.common.android.bus.events.YCLoginCompleteEvent
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.home.data.RosterData
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.utils.RosterListFavoritingHelper
import com.belravel.nba.mobile.personalization.FavoritePlayersSingleton
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer
import com.belravel.nba.mobile.statistics.player.PlayerActivity
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

import de.hdodenhof.circleimageview.CircleImageView

import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

class CardRosterF43Viewholder(itemView: View, private val loader: RecyclerViewDataLoader?, private val editPopup: RedesignCardsListPopup?) : BaseViewHolder(itemView) {

    private val cardTitle = itemView.findViewById<TextView>(R.id.card_title)
    private val sponsorImage = itemView.findViewById<ImageView>(R.id.card_sponsor_image)
    private val cardButton = itemView.findViewById<TextView>(R.id.card_button)
    private val rosterListContainer = itemView.findViewById<LinearLayout>(R.id.roster_list_container)

    /**
     * Emptied and refilled on every data bind; the edit item and the bottom button give this same
     * list object to the edit popup.
     */
    private var currentSelectedCategories: ArrayList<StatisticsPlayer> = ArrayList()
    private val categoriesSelectionHelper = RosterListFavoritingHelper(context)
    /**
     * Holds the RxBus registration made by handleUserSSOLoginEvent so the event handler and
     * onDetachedFromWindow can drop it.
     */
    private val subscription = CompositeSubscription()

    override fun bind(card: ShadowCard) {
        updateStyling(card.getStyle())
        // With no roster data yet, the loader is asked to load it for the current adapterPosition;
        // if the loader is null, only the styling is applied.
        if (Card.getRosterItemsCardItems(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        } else {
            // The roster data is fetched a second time here rather than reusing the null check's
            // result, and let skips binding if it comes back null.
            Card.getRosterItemsCardItems(card)?.let { rosterList ->
                bindFavoriteRosterCardData(rosterList, card)
            }
        }
    }

    fun bindFavoriteRosterCardData(rosterListData: RosterData, card: ShadowCard) {
        overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardImp(card.analyticsId))
        if (!card.getStyle().sponsorLogoUrl.isNullOrBlank()) {
            sponsorImage.show()
            Glide.with(context).load(card.getStyle().sponsorLogoUrl).into(sponsorImage)
        } else {
            sponsorImage.hide()
        }
        // Clearing the container and the selection list first keeps repeated binds of a recycled
        // holder from stacking duplicate items.
        rosterListContainer.removeAllViews()
        currentSelectedCategories.clear()
        cardButton.show()
        // Added before any player item so the edit item is always first in the row.
        addEditItem(rosterListData.players, card)
        // Check if the user has any preselected categories
        val prefsCategories = FavoritePlayersSingleton.getPrefsFavoritePlayerIds(context)
        // A null id list and an empty one both take the no-favorites branch.
        if (prefsCategories?.isNotEmpty() == true) {
            // User has picked categories
            for (categoryId in prefsCategories) {
                // Each stored id adds every player with an equal id, so the row follows the stored
                // order rather than the roster order. For example, ids [7, 3] and roster players
                // [3, 5, 7] give items 7 then 3. An id with no match adds nothing, and a repeated
                // id adds that player twice.
                val categories = rosterListData.players.filter { category -> category.id.equals(categoryId) }
                categories.forEach { category ->
                    addCategoryItem(category, card)
                    currentSelectedCategories.add(category)
                }
            }
            // With favorites, the button shows the non-zero text and resolves buttonUrl when
            // tapped; without that key, the button shown above is hidden again.
            if (card.additionalCardData != null && card.additionalCardData.containsKey("buttonUrl")) {
                cardButton.setText(context.resources.getString(R.string.card_f43_button_text_non_zero))
                cardButton.setOnClickListener {
                    YCUrlResolver.get()?.resolveUrl(card.additionalCardData["buttonUrl"] as String, context)
                }
            } else cardButton.hide()
        } else {
            // User has not yet selected any favorites
            addCTATextView()
            // bottom CTA button is hidden if no buttonUrl is present in the card
            if (card.additionalCardData != null && card.additionalCardData.containsKey("buttonUrl")) {
                // With no favorites, the button shows the zero text, reports an EDIT click, then
                // opens the edit popup with all roster players and the still-empty selection.
                cardButton.setText(context.resources.getString(R.string.card_f43_button_text_zero))
                cardButton.setOnClickListener {
                    cardView.redesignAnalyticsReporter.reportCardClickEvent(
                        cardView.major,
                        cardView.minor,
                        cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardClick(
                            card.analyticsId,
                            "EDIT"
                        ),
                        Config.APP_ID
                    )
                    // When editPopup is null, the tap only reports the analytics event.
                    editPopup?.apply {
                        showEditCategoriesPopup(
                            rosterListData.players,
                            currentSelectedCategories,
                            card.getStyle(),
                            adapterPosition,
                            false,
                            card.internalName
                        )
                    }
                }
            } else {
                cardButton.hide()
            }
        }
    }

    private fun addEditItem(players: ArrayList<StatisticsPlayer>, card: ShadowCard) {
        val categoryLayout = inflater.inflate(R.layout.card_f43_roster_edit_button, rosterListContainer, false) as ConstraintLayout
        val categoryContainer = categoryLayout.findViewById<ViewGroup>(R.id.card_top_5_edit_item_container)
        val icon = categoryLayout.findViewById<TextView>(R.id.card_top_5_edit_item_plus)

        // The edit item's background takes the style's tertiary text color and its plus sign takes
        // the primary tint, so it follows the card style on every bind.
        categoryContainer.background.setTint(card.getStyle().getCardTertiaryTextColor(context))
        icon.setTextColor(card.getStyle().getCardPrimaryTintColor(context))

        categoryContainer.setOnClickListener {
            cardView.redesignAnalyticsReporter.reportCardClickEvent(
                    cardView.major, cardView.minor, cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardClick(
                    card.analyticsId, "EDIT"
            ), Config.APP_ID
            )
            // Opens the same popup as the zero-favorites button, passing the full player list and
            // the current selection.
            editPopup?.apply { showEditCategoriesPopup(players, currentSelectedCategories, card.getStyle(), adapterPosition, false, card.internalName) }
        }

        rosterListContainer.addView(categoryLayout)
    }

    private fun addCategoryItem(category: StatisticsPlayer, card: ShadowCard) {
        val categoryLayout = inflater.inflate(R.layout.card_f43_roster_item, rosterListContainer, false) as ConstraintLayout
        val icon = categoryLayout.findViewById<CircleImageView>(R.id.card_roster_menu_item_icon)
        val favoriteIcon = categoryLayout.findViewById<ImageView>(R.id.card_roster_menu_item_favorite)

        // The image is loaded only for a non-blank URL, which is trimmed first; with a blank or
        // null URL the freshly inflated icon keeps its layout default.
        category.imageUrl?.takeIf { it.isNotBlank() }?.run {
            Picasso.get().load(category.imageUrl?.trim()).into(icon)
        }
        icon.background.setTint(card.getStyle().getCardPrimaryTintColor(context))
        favoriteIcon.background.setTint(card.getStyle().getCardSecondaryTintColor(context))

        // The analytics minor type carries the player id, so each player item reports its own
        // click value.
        icon.setOnClickListener {
            // open the clickthrough URL if present, otherwise the player page
            cardView.redesignAnalyticsReporter.reportCardClickEvent(
                cardView.major,
                cardView.minor,
                cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardClick(
                    card.analyticsId,
                    category.id
                ),
                Config.APP_ID
            )
            // A non-blank clickthrough URL takes priority; otherwise the player's page is opened
            // by id.
            if (category.cardData.clickthroughURL.isNotBlank()) {
                YCUrlResolver.get()?.resolveUrl(category.cardData.clickthroughURL, context)
            } else {
                context.startActivity(PlayerActivity.getIntent(context, category.id))
            }
        }

        rosterListContainer.addView(categoryLayout)
    }

    private fun addCTATextView() {
        val cta = TextView(context)
        cta.text = context.resources.getString(R.string.card_f43_cta)
        cta.textSize = 12f
        cta.setTextColor(Color.BLACK)
        cta.gravity = Gravity.CENTER_VERTICAL
        // The prompt gets a fixed 239 x 40 dp box with a 12 dp start margin and is centered
        // vertically in the row next to the edit item.
        val params = LinearLayout.LayoutParams(UiUtils.dpToPixels(239), UiUtils.dpToPixels(40))
        params.gravity = Gravity.CENTER_VERTICAL
        params.marginStart = UiUtils.dpToPixels(12)
        cta.layoutParams = params
        rosterListContainer.addView(cta)
    }

    /**
     * Registers for the login-complete event. On the first event it opens the edit popup with the
     * captured arguments and then clears the whole composite, so the handler runs at most once.
     * Any exception is only printed.
     */
    private fun handleUserSSOLoginEvent(
        allCategories: ArrayList<StatisticsPlayer>,
        currentSelectedCategories: ArrayList<StatisticsPlayer>,
        style: Style,
        internalName: String
    ) {
        subscription.add(
            RxBus.getInstance().register(
                YCLoginCompleteEvent::class.java,
                Action1<YCLoginCompleteEvent> {
                    try {
                        editPopup?.apply { showEditCategoriesPopup(allCategories, currentSelectedCategories, style, adapterPosition, false, internalName) }
                        subscription.clear()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
        )
    }

    /**
     * Clearing here drops any pending login registration, so the popup cannot open for a holder
     * that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscription.clear()
    }

    override fun updateCardPrimaryTextColor(color: Int) {
        cardTitle.setTextColor(color)
    }

    override fun updateCardPrimaryTintColor(color: Int) {
        // The button background is rebuilt as a styled rectangle whose fill and border both use
        // the tint color.
        cardButton.background=GradientDrawable().getStyledRectangleDrawable(color, color, 1, 50)
    }

    override fun updateCardPrimaryTintTextColor(color: Int) {
        cardButton.setTextColor(color)
    }

}
