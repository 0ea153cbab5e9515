/*
 * Binds one schedule card that shows a game's box score in either a pregame layout or a live/final
 * layout. bind asks the optional loader for data while the card has no game stats item, applies
 * the card style, and calls bindStatsCard once stats exist. bindStatsCard rebuilds the headline
 * button row, picks the layout from box_state, loads team logos with Picasso and sets the card
 * click action. The three color overrides recolor the text views and the TextView buttons in the
 * button row, so they reach only buttons already added to the container.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.fenbenor.cavaliers.R
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreTeam
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.util.LogoFactory
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

/**
 * The loader is nullable; when it is null, a card without stats is styled but nothing requests its
 * data.
 */
class CardScheduleD27ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) : BaseViewHolder(itemView) {
    /**
     * These state-row views sit outside both detail containers, so each branch of bindStatsCard
     * shows or hides them itself.
     */
    private val gameStateTextView: TextView = itemView.findViewById(R.id.card_game_state_text)
    private val gameQuarterTextView: TextView = itemView.findViewById(R.id.card_game_quarter_text)
    private val gameTimeTextView: TextView = itemView.findViewById(R.id.card_game_time_text)


    /**
     * Only one of the pregame and live/final containers is shown at a time; the PREVIEW check in
     * bindStatsCard decides which.
     */
    private val preGameDetailsContainer: ViewGroup = itemView.findViewById(R.id.card_pregame_container)
    private val liveFinalGameDetailsContainer: ViewGroup = itemView.findViewById(R.id.card_live_final_game_container)
    private val buttonsContainer: ViewGroup = itemView.findViewById(R.id.card_game_buttons_container)

    //pre-game views
    private val leftTeamLogo: ImageView = itemView.findViewById(R.id.pregame_left_team_logo)
    /**
     * The dividers and vs text are looked up but never changed here except by the text color
     * override.
     */
    private val topDivider: View = itemView.findViewById(R.id.team_divider_1)
    private val bottomDivider: View = itemView.findViewById(R.id.team_divider_2)
    private val vsText: TextView = itemView.findViewById(R.id.team_vs_text)
    private val rightTeamLogo: ImageView = itemView.findViewById(R.id.pregame_right_team_logo)

    private val startTime: TextView = itemView.findViewById(R.id.pregame_start_time_text)
    private val pregameLocation: TextView = itemView.findViewById(R.id.pregame_location_text)
    /**
     * Nullable because findViewById returns null when the inflated layout has no sponsor view;
     * bindStatsCard skips sponsor handling in that case.
     */
    private val sponsorImage: ImageView? = itemView.findViewById(R.id.pregame_sponsor_image)

    //live/final game views
    private val topTeamLogo: ImageView = itemView.findViewById(R.id.top_team_logo)
    private val bottomTeamLogo: ImageView = itemView.findViewById(R.id.bottom_team_logo)
    private val topTeamScore: TextView = itemView.findViewById(R.id.top_team_score)
    private val bottomTeamScore: TextView = itemView.findViewById(R.id.bottomo_team_score)
    private val currentFinalLocation: TextView = itemView.findViewById(R.id.live_final_location_text)
    private val diffText: TextView = itemView.findViewById(R.id.live_diff_text)



    /**
     * The loader gets adapterPosition so it can match the loaded data back to this row.
     */
    override fun bind(card: ShadowCard) {
        if (Card.getGameStatsItem(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        }
        // Styling runs before bindStatsCard, so any color that updateStyling puts on a view is
        // overridden where bindStatsCard sets that view's color again, as the FINAL branch does.
        val style = card.style
        updateStyling(style)

        Card.getGameStatsItem(card)?.let { bindStatsCard(it, card) }
    }


    /**
     * gameStateTextView is left out here; the FINAL branch sets its color directly from the card
     * style.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        startTime.setTextColor(color)
        vsText.setTextColor(color)
        pregameLocation.setTextColor(color)
        gameQuarterTextView.setTextColor(color)
        gameTimeTextView.setTextColor(color)
        topTeamScore.setTextColor(color)
        bottomTeamScore.setTextColor(color)
        currentFinalLocation.setTextColor(color)
        diffText.setTextColor(color)
    }

    /**
     * Text buttons all share the one mutated drawable created in bindStatsCard, so tinting it
     * through any button recolors all of them; ImageView buttons fail the TextView check and are
     * skipped.
     */
    override fun updateCardPrimaryTintColor(color: Int) {
        val numberOfButtons = buttonsContainer.childCount
        for (i in 0..numberOfButtons) {
            val button = buttonsContainer.getChildAt(i)
            if (button is TextView) {
                val background = button.background
                background.setTint(color)
                button.background = background
            }
        }
    }

    /**
     * Only TextView children get the color; image buttons have no text to recolor.
     */
    override fun updateCardPrimaryTintTextColor(color: Int) {
        val numberOfButtons = buttonsContainer.childCount
        for (i in 0..numberOfButtons) {
            val button = buttonsContainer.getChildAt(i)
            if (button is TextView) {
                button.setTextColor(color)
            }
        }
    }

    fun bindStatsCard(boxScore: BoxScoreData, card: ShadowCard) {

        // The analytics minor type combines content type, analytics id, carousel position and game
        // id, so each game card reports separately.
        cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, boxScore.gameId).let(::overrideAnalyticsTypeMinor)

        if (boxScore.headlineButtons != null && boxScore.headlineButtons.size > 0) {
            show(buttonsContainer)
            // The holder is recycled, so old buttons are removed first; without this, each rebind
            // would append another full set.
            buttonsContainer.removeAllViews()
            // mutate gives this drawable its own state, so tinting it does not change other users
            // of the same resource.
            val d = ContextCompat.getDrawable(context, R.drawable.card_rounded_corner_button)?.mutate()
            d?.setTint(ContextCompat.getColor(context, com.yinz.storyteller.R.color.team_primary))
            for (button in boxScore.headlineButtons) {

                // A button becomes an image only when its type is IMAGE and it has a non-blank
                // URL; an IMAGE button with a blank URL falls back to a text button.
                val buttonLayout = if (button.type == BoxScoreData.HeadlineButton.Type.IMAGE && !button.ImageURL.isNullOrBlank()) {
                    ImageView(context).apply {
                        Glide.with(context).load(button.ImageURL).into(this)
                    }
                } else {
                    TextView(context).apply {
                        background = d
                        text = button.title
                        textAlignment = View.TEXT_ALIGNMENT_GRAVITY
                        gravity = Gravity.CENTER
                        setTypeface(typeface, Typeface.BOLD)
                        textSize = 12f
                        setTextColor(ContextCompat.getColor(context, com.lyft.sdk.R.color.white))
                    }

                }

                // Width 0 with weight 1 shares the row equally: three buttons each get a third of
                // the width, less 3dp on each side, at a fixed 32dp height.
                buttonLayout.layoutParams = LinearLayout.LayoutParams(0, UiUtils.dpToPixels(32), 1F).apply {
                    marginStart = UiUtils.dpToPixels(3)
                    marginEnd = UiUtils.dpToPixels(3)
                }
                buttonsContainer.addView(buttonLayout)
                // A button with a null ycUrl still takes clicks but does nothing.
                buttonLayout.setOnClickListener {
                    button.ycUrl?.let {
                        YCUrlResolver.get().resolveUrl(button.ycUrl, context)
                    }
                }
            }
        } else {
            hide(buttonsContainer)
        }

        // PREVIEW gets the pregame layout; CURRENT, FINAL and any other state take the live/final
        // layout, and only CURRENT and FINAL then set the state text.
        if (boxScore.box_state == BoxScoreData.BoxState.PREVIEW) {
            hide(gameStateTextView)
            hide(gameQuarterTextView)
            hide(gameTimeTextView)

            hide(liveFinalGameDetailsContainer)
            show(preGameDetailsContainer)


            // Pregame puts the away team on the left and the home team on the right, both on the
            // BLACK logo background.
            val leftTeamLogoUrl = LogoFactory.logoUrl(boxScore.awayTeam.triCode, LogoFactory.BackgroundType.BLACK)
            val rightTeamLogoUrl = LogoFactory.logoUrl(boxScore.homeTeam.triCode, LogoFactory.BackgroundType.BLACK)

            // Logo URLs are trimmed before loading, and a blank URL leaves whatever image the view
            // already shows.
            if (!leftTeamLogoUrl.isNullOrBlank()) {
                Picasso.get()
                    .load(leftTeamLogoUrl.trim())
                    .noPlaceholder()
                    .into(leftTeamLogo)
            }

            if (!rightTeamLogoUrl.isNullOrBlank()) {
                Picasso.get()
                    .load(rightTeamLogoUrl.trim())
                    .noPlaceholder()
                    .into(rightTeamLogo)
            }

            // Start time and venue are hidden rather than left empty when missing, so a recycled
            // view shows no stale value.
            if (!boxScore.time_formatted.isNullOrBlank()) {
                show(startTime)
                startTime.text = boxScore.time_formatted
            } else {
                hide(startTime)
            }

            if (!boxScore.venue.isNullOrBlank()) {
                show(pregameLocation)
                pregameLocation.text = boxScore.venue
            } else {
                hide(pregameLocation)
            }


            sponsorImage?.let {
                // The sponsor URL from the card style is trimmed before both the emptiness check
                // and the load.
                if (card.style.sponsorLogoUrl.trim().isNotEmpty()) {
                    Picasso.get().load(card.style.sponsorLogoUrl.trim()).into(sponsorImage)
                    show(sponsorImage)
                } else {
                    hide(sponsorImage)
                }
            }
        } else {
            hide(preGameDetailsContainer)

            show(gameStateTextView)
            show(liveFinalGameDetailsContainer)

            // The live layout uses cropped logos, with CROP_BLACK for the away team on top and
            // CROP_WHITE for the home team at the bottom.
            val leftTeamLogoUrl = LogoFactory.logoUrl(boxScore.awayTeam.triCode, LogoFactory.BackgroundType.CROP_BLACK)
            val rightTeamLogoUrl = LogoFactory.logoUrl(boxScore.homeTeam.triCode, LogoFactory.BackgroundType.CROP_WHITE)

            if (!leftTeamLogoUrl.isNullOrBlank()) {
                Picasso.get()
                    .load(leftTeamLogoUrl.trim())
                    .noPlaceholder()
                    .into(topTeamLogo)
            }

            if (!rightTeamLogoUrl.isNullOrBlank()) {
                Picasso.get()
                    .load(rightTeamLogoUrl.trim())
                    .noPlaceholder()
                    .into(bottomTeamLogo)
            }

            // Scores are cleared to an empty string when blank so a recycled row never shows the
            // previous game's score.
            if (!boxScore.awayTeam.score.isNullOrBlank()) {
                topTeamScore.text = boxScore.awayTeam.score
            } else {
                topTeamScore.text = ""
            }
            if (!boxScore.homeTeam.score.isNullOrBlank()) {
                bottomTeamScore.text = boxScore.homeTeam.score
            } else {
                bottomTeamScore.text = ""
            }

            // The custom font is applied only when the style asks for it and the font resource
            // resolves.
            if (card.style.useCustomFont && ResourcesCompat.getFont(context, R.font.d27_custom_font) != null) {
                topTeamScore.typeface = ResourcesCompat.getFont(context, R.font.d27_custom_font)
                bottomTeamScore.typeface = ResourcesCompat.getFont(context, R.font.d27_custom_font)
            }

            if (!boxScore.venue.isNullOrBlank()) {
                currentFinalLocation.text = boxScore.venue
            }

            if (boxScore.box_state == BoxScoreData.BoxState.CURRENT) {
                show(gameQuarterTextView)
                show(gameTimeTextView)
                show(diffText)

                // The state text is built as "((" + live text + "))": the outer brackets are 12dp
                // and the inner ones 10dp, since the true flag makes AbsoluteSizeSpan sizes dp.
                val leftBracket = SpannableString("(")
                leftBracket.setSpan(AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val smallerLeftBracket = SpannableString("(")
                smallerLeftBracket.setSpan(AbsoluteSizeSpan(10, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val rightSmallerBracket = SpannableString(")")
                rightSmallerBracket.setSpan(AbsoluteSizeSpan(10, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val rightBiggerBracket = SpannableString(")")
                rightBiggerBracket.setSpan(AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val middleText = SpannableString(context.resources.getString(R.string.card_d27_live_text))

                // TextUtils.concat keeps each part's span, so the bracket sizes survive in the
                // joined text.
                val gameText: CharSequence = TextUtils.concat(leftBracket, smallerLeftBracket, middleText, rightSmallerBracket, rightBiggerBracket)

                gameStateTextView.text = gameText

                // The quarter, clock and detail views keep their previous text when the matching
                // field is blank.
                if (!boxScore.quarter.isNullOrBlank()) {
                    gameQuarterTextView.text = boxScore.scoreboardQuarter
                }

                if (!boxScore.clock.isNullOrBlank()) {
                    gameTimeTextView.text = boxScore.clock
                }

                if (!boxScore.detail.isNullOrBlank()) {
                    diffText.text = boxScore.detail
                }
            } else if (boxScore.box_state == BoxScoreData.BoxState.FINAL) {
                hide(gameQuarterTextView)
                hide(gameTimeTextView)
                hide(diffText)

                gameStateTextView.text = context.resources.getString(R.string.card_d27_final_text)
                gameStateTextView.setTextColor(card.style.getCardPrimaryTextColor(context))

                // The away team is checked first, so only one score is dimmed, and the home score
                // is dimmed only when the away team did not lose.
                if (boxScore.awayTeam.gameResult == BoxScoreTeam.Result.LOSS) {
                    topTeamScore.setTextColor(card.style.getCardSecondaryTextColor(context))
                } else if (boxScore.homeTeam.gameResult == BoxScoreTeam.Result.LOSS) {
                    bottomTeamScore.setTextColor(card.style.getCardSecondaryTextColor(context))
                }
            }
        }

        // The click action is set on every bind, so it always uses the current box score.
        setCardOnClickAction {
            // This checks isNullOrEmpty, so a whitespace-only clickthrough URL still goes to the
            // resolver and not to the stats screen.
            if (!boxScore.cardData.clickthroughURL.isNullOrEmpty()) {
                YCUrlResolver.get()?.resolveUrl(boxScore.cardData.clickthroughURL, context)
            } else {
                // Without a clickthrough URL, the game stats screen opens with this game's id and
                // a fixed selected-type value.
                context.startActivity(Intent(context, GameStatsTabActivity::class.java).apply {
                    putExtra("Game stats tab activity extra game id", boxScore.gameId)
                    putExtra("Game stats tab activity extra selected type", 3)
                })
            }
        }
    }
}
