/*
 * Binds one schedule game card into a list row and picks, by game type, which of its areas to
 * show: the date line, score line, live indicator, bye-week marker, logo area and action button.
 * bind lets the base class bind first, then reads the game from the card and fills the text lines.
 * It calls addButtons to build a single button view and the card's click action, then
 * updateButtonStyling to colour the button strip and card border from the card Style. Home games
 * use the primary tint and away games the secondary tint. Views are looked up once and reused
 * across binds, so each of the four known branches sets the visibility of every area to clear
 * state left by the previous game.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.fenbenor.cavaliers.R
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.schedule.data.ScheduleGame
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.web.WebActivity

import java.text.ParseException
import java.util.Locale

class ScheduleD14ViewHolder(itemView: View) : BaseScheduleViewHolder(itemView) {

    /**
     * Each view is found once when the holder is created and is rewritten on every bind, never
     * looked up again.
     */
    private val dateLineText: TextView = itemView.findViewById<TextView>(R.id.card_schedule_new_date_line_text)
    private val scoreLineText: TextView = itemView.findViewById<TextView>(R.id.card_schedule_new_score_line_text)
    private val buttonContainer: ViewGroup = itemView.findViewById<ViewGroup>(R.id.card_schedule_new_button_container)
    private val liveIndicator: ImageView = itemView.findViewById<ImageView>(R.id.card_schedule_new_live_indicator)
    private val byeWeekContainer: ViewGroup = itemView.findViewById<ViewGroup>(R.id.card_schedule_new_bye_week_indicator)
    private val logoContainer: ViewGroup = itemView.findViewById<ViewGroup>(R.id.card_schedule_new_logo_container)

    private val byeWeekText: TextView = itemView.findViewById<TextView>(R.id.card_schedule_new_bye_week_text)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        // With no card data, or no schedule item in it, nothing is touched and the views keep
        // whatever the previous binding left.
        if (card.data != null) {
            Card.getScheduleItem(card)?.let { game ->
                when (game.type) {
                    ScheduleGame.Type.CURRENT -> {
                        // The date uses the short day-of-week pattern and is upper-cased. On
                        // ParseException it falls back to the preformatted date_formatted. The
                        // trailing `+ if` applies to the whole try expression, so the separator is
                        // added to either result; an away game against tricode XYZ ends as date +
                        // " @ XYZ".
                        val date = try {
                            DateFormatter.formatDate(game.dateObject, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR).uppercase(Locale.getDefault())
                        } catch (e: ParseException) {
                            DLog.e("Invalid date format in Media Card. Using default format", e)
                            game.date_formatted.uppercase(Locale.getDefault())
                        } + if (!game.home) " @ " else " vs "
                        // addButtons runs before styling because, on an empty list, it hides the
                        // container and clears the row's click listener.
                        addButtons(game.buttons, buttonContainer, card.style, game.home)
                        val dateText = date + game.opponent.tricode
                        dateLineText.setText(dateText)
                        // The live indicator always takes the primary tint, whatever the home or
                        // away flag.
                        liveIndicator.setColorFilter(card.style.getCardPrimaryTintColor(context))
                        updateButtonStyling(card.style, game.home)

                        scoreLineText.hide()
                        liveIndicator.show()
                        byeWeekContainer.hide()
                        // Only a non-empty list shows the container here, so the hide done by
                        // addButtons for an empty list is not undone.
                        if (game.buttons.size > 0) buttonContainer.show()
                        logoContainer.show()
                    }
                    ScheduleGame.Type.SCHEDULED -> {
                        val date = try {
                            // A TBA game shows the literal "TBD" instead of formatting a date that
                            // includes the time.
                            if (game.isTBA) {
                                "TBD"
                            } else {
                                DateFormatter.formatDate(game.dateObject, DateFormatter.DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR).uppercase(Locale.getDefault())
                            }
                        } catch (e: ParseException) {
                            DLog.e("Invalid date format in Media Card. Using default format", e)
                            game.date_formatted.uppercase(Locale.getDefault())
                        }
                        dateLineText.setText(date)
                        // Unlike the current and final cases, the opponent goes on the score line
                        // with the separator first ("vs XYZ" or "@ XYZ"), and the date line holds
                        // only the date.
                        val prefix = "" + (if (game.home) "vs " else "@ ")
                        addButtons(game.buttons, buttonContainer, card.style, game.home)
                        val scoreText = prefix + game.opponent.tricode
                        scoreLineText.setText(scoreText)
                        updateButtonStyling(card.style, game.home)

                        scoreLineText.show()
                        liveIndicator.hide()
                        byeWeekContainer.hide()
                        if (game.buttons.size > 0) buttonContainer.show()
                        logoContainer.show()
                    }
                    ScheduleGame.Type.FINAL -> {
                        val date = try {
                            DateFormatter.formatDate(game.dateObject, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR).uppercase(Locale.getDefault())
                        } catch (e: ParseException) {
                            DLog.e("Invalid date format in Media Card. Using default format", e)
                            game.date_formatted.uppercase(Locale.getDefault())
                        } + if (!game.home) " @ " else " vs "
                        addButtons(game.buttons, buttonContainer, card.style, game.home)
                        val dateText = date + game.opponent.tricode
                        dateLineText.setText(dateText)

                        // A finished game puts its result string on the score line, below the same
                        // date-plus-opponent line used for current games.
                        scoreLineText.setText(game.result)
                        updateButtonStyling(card.style, game.home)

                        scoreLineText.show()
                        liveIndicator.hide()
                        byeWeekContainer.hide()
                        if (game.buttons.size > 0) buttonContainer.show()
                        logoContainer.show()
                    }
                    // A bye has no opponent, date or button. Only the week label and the bye
                    // marker are shown.
                    ScheduleGame.Type.BYE -> {
                        dateLineText.setText(game.weekLabel)

                        scoreLineText.hide()
                        liveIndicator.hide()
                        byeWeekContainer.show()
                        buttonContainer.hide()
                        // Clears any click listener left on the reused itemView by an earlier game
                        // that had a button.
                        itemView.setOnClickListener(null)
                        logoContainer.hide()
                    }
                    else -> Log.w("Schedule", "Unknown game type:" + game.type)
                }
            }
        }
    }

    /**
     * Applies the secondary text colour to all three text views, including the bye-week text that
     * only the bye case shows.
     */
    override fun updateCardSecondaryTextColor(color: Int) {
        dateLineText.setTextColor(color)
        scoreLineText.setTextColor(color)
        byeWeekText.setTextColor(color)
    }

    /**
     * Fills the button strip with the home or away tint and rounds only its bottom corners. It
     * then gives the card container a border in the same tint. container is nullable, so when it
     * is null only the strip is styled.
     */
    fun updateButtonStyling(style: Style, isHome: Boolean) {
        if (isHome) {
            val topdrawable = GradientDrawable()
            topdrawable.shape = GradientDrawable.RECTANGLE
            val cornerRadius = UiUtils.dpToPixels(style.cardCornerRadius.radiusInDp).toFloat()
            // Only the bottom corners are rounded
            topdrawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
            topdrawable.setColor(style.getCardPrimaryTintColor(context))
            buttonContainer.background = topdrawable

            // A non-empty background image URL gives the container a transparent fill. Otherwise
            // it takes the card background colour. Both variants pass the tint, 2 and the card's
            // corner radius.
            if (style.cardBackgroundImageUrl.isNotEmpty()) {
                container?.background = GradientDrawable().getStyledRectangleDrawable(
                    Color.TRANSPARENT,
                    style.getCardPrimaryTintColor(context),
                    2,
                    style.cardCornerRadius.radiusInDp
                )
            } else {
                container?.background = GradientDrawable().getStyledRectangleDrawable(
                    style.getCardBGColor(context),
                    style.getCardPrimaryTintColor(context),
                    2,
                    style.cardCornerRadius.radiusInDp
                )
            }

        } else {
            // The away branch mirrors the home branch step for step, with the secondary tint in
            // place of the primary.
            val topdrawable = GradientDrawable()
            topdrawable.shape = GradientDrawable.RECTANGLE
            val cornerRadius = UiUtils.dpToPixels(style.cardCornerRadius.radiusInDp).toFloat()
            // Only the bottom corners are rounded
            topdrawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
            topdrawable.setColor(style.getCardSecondaryTintColor(context))
            buttonContainer.background = topdrawable

            if (style.cardBackgroundImageUrl.isNotEmpty()) {
                container?.background = GradientDrawable().getStyledRectangleDrawable(
                    Color.TRANSPARENT,
                    style.getCardSecondaryTintColor(context),
                    2,
                    style.cardCornerRadius.radiusInDp
                )
            } else {
                container?.background = GradientDrawable().getStyledRectangleDrawable(
                    style.getCardBGColor(context),
                    style.getCardSecondaryTintColor(context),
                    2,
                    style.cardCornerRadius.radiusInDp
                )
            }
        }
    }

    fun addButtons(buttons: ArrayList<ScheduleGame.Button>, buttonsContainer: ViewGroup, style: Style, isHome: Boolean) {

        // Only the first button is rendered and wired; an empty list hides the container and drops
        // the card's click action instead.
        if (buttons.size > 0) {

            // Clears views from a previous bind so rebinding a recycled row does not stack several
            // buttons.
            buttonsContainer.removeAllViews()
            buttonsContainer.show()
            // A null or blank image URL falls back to a text button showing the button's Title.
            // Otherwise a 40x25 dp image is loaded.
            if (buttons[0].imageUrl.isNullOrBlank()) {
                val textView = TextView(context)
                val textParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                // -1 is RelativeLayout.TRUE, which centres the view in the container.
                textParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                textView.layoutParams = textParams
                textView.setTypeface(null, Typeface.BOLD)
                textView.setText(buttons[0].Title)
                // On home games the text takes the card background colour so it stands out on the
                // primary-tinted strip. Away games use the primary text colour.
                if (isHome) textView.setTextColor(style.getCardBGColor(context)) else textView.setTextColor(
                    style.getCardPrimaryTextColor(context)
                )
                buttonsContainer.addView(textView)
            } else {
                val imageView = ImageView(context)
                val imageParams = RelativeLayout.LayoutParams(
                    UiUtils.dpToPixels(40),
                    UiUtils.dpToPixels(25)
                )
                imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                imageView.layoutParams = imageParams
                // Picasso loads the image asynchronously into the freshly created ImageView.
                Picasso.get().load(buttons[0].imageUrl).into(imageView)
                buttonsContainer.addView(imageView)
            }
            // The lambda captures the list and reads buttons[0] only when tapped. Links the
            // resolver recognises are pushed in-app. Any other link opens WebActivity with the URL
            // string passed under the extra key shown.
            setCardOnClickAction {
                if (buttons[0].ycUrl.isYCLink) {
                    // If YCUrlResolver.get() returns null, the tap does nothing.
                    YCUrlResolver.get()?.resolveUrl(
                        buttons[0].ycUrl,
                        context,
                        URLResolver.LaunchType.PUSH_TOP
                    )
                } else {
                    val webIntent = Intent(context, WebActivity::class.java)
                    webIntent.putExtra(
                        "Web activity extra url",
                        buttons[0].ycUrl.toStringUrl()
                    )
                    context.startActivity(webIntent)
                }
            }

        } else {
            // No buttons means no strip and no tap action on the whole card.
            buttonsContainer.hide()
            itemView.setOnClickListener(null)
        }
    }
}
