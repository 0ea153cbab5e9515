/*
 * Shows a full-screen dialog with a grid of players that the user taps to pick or unpick as
 * favorites, up to a maximum set in resources. newInstance packs the player list and colors into
 * the arguments Bundle, and onCreate unpacks them and seeds two ID lists from the cached favorite
 * IDs. If the passed list is empty, onCreate starts a server fetch whose parsed players are
 * appended to that same list; otherwise the grid is built in onViewCreated. Either path then runs
 * setupRosterItems, which wires tap toggling and the accept button. Accepting a changed selection
 * reports it, resolves an action URL carrying the chosen IDs and dismisses, and dismissal notifies
 * a hosting activity that implements the close listener.
 */
package com.belravel.nba.mobile.home.recycler.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.DialogFragment

import com.fenbenor.cavaliers.R
import com.squareup.picasso.Picasso
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.network.RxAsyncNetworkTask
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.Node
import com.belravel.common.android.xml.NodeFactory
import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsManager
import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsReporter
import com.belravel.nba.mobile.home.recycler.utils.RosterListFavoritingHelper
import com.belravel.nba.mobile.personalization.FavoritePlayersSingleton
import com.belravel.nba.mobile.personalization.interfaces.RosterListDialogClosedListener
import com.belravel.nba.mobile.roster.data.SortRosterData
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer
import com.belravel.nba.mobile.statistics.data.StatsPlayerWrapper
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

import java.io.IOException

import okhttp3.Request
import okhttp3.Response

class RosterListDialogFragment : DialogFragment() {
    private lateinit var helper: RosterListFavoritingHelper
    private lateinit var reporter: RedesignAnalyticsReporter

    private lateinit var header: TextView
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var categoriesContainer: ViewGroup

    private lateinit var acceptButton: TextView
    private lateinit var fragmentContainer: ViewGroup
    /**
     * Assigned only when getRosterList runs, which is why onDestroy checks isInitialized before
     * cancelling.
     */
    private lateinit var rosterNetworkTask: RxAsyncNetworkTask

    /**
     * Player IDs selected when the dialog opened, copied from the cached favorites in onCreate and
     * never changed afterwards; the accept button compares against it.
     */
    private lateinit var currentSelectedCategories: ArrayList<String>
    /**
     * Holds players despite its name; it comes from the arguments and, when that list is empty,
     * the fetched roster is appended to this same list.
     */
    private lateinit var allCategories: ArrayList<StatisticsPlayer>
    /**
     * The editable selection: it starts as a copy of currentSelectedCategories, and taps add or
     * remove IDs here.
     */
    private lateinit var newlySelectedCategories: ArrayList<String>

    private lateinit var inflater: LayoutInflater

    private var borderColor: Int = 0
    private var BGColor: Int = 0
    private var tintColor: Int = 0
    private var primaryTextColor: Int = 0
    private var secondaryTextColor: Int = 0
    private var secondaryTintColor: Int = 0
    private var tertiaryTextColor: Int = 0
    private var tertiaryTintColor: Int = 0
    /**
     * The default is overwritten in onCreate; when true, each player image is tinted with BGColor
     * if selected and primaryTextColor if not.
     */
    private var imageMaskEnabled: Boolean = true
    private var cardPosition: Int = 0
    private var internalName: String = ""

    companion object {
        private const val TAG                 = "Top Categories popup"
        private const val KEY_ALL_CATEGORIES = "all categories"
        private const val KEY_CURRENT_SELECTED_CATEGORIES = "currently selected categories"
        private const val KEY_BORDER_COLOR = "border_color"
        private const val KEY_BG_COLOR = "BG_color"
        private const val KEY_TINT_COLOR = "tint_color"
        private const val KEY_PRIMARY_TEXT_COLOR = "primary_text_color"
        private const val KEY_SECONDARY_TEXT_COLOR = "secondary_text_color"
        private const val KEY_TERTIARY_TEXT_COLOR = "tertiary_text_color"
        private const val KEY_SECONDARY_TINT_COLOR = "secondary_tint_color"
        private const val KEY_TERTIARY_TINT_COLOR = "tertiary_tint_color"
        private const val KEY_CARD_POSITION = "card position"
        private const val KEY_IMAGE_MASK_ENABLED = "imageMaskEnabled"
        private const val KEY_INTERNAL_NAME = "internalName"

        @JvmStatic
        fun newInstance(
            allCategories: ArrayList<StatisticsPlayer>,
            currentSelectedCategories: ArrayList<StatisticsPlayer>,
            borderColor: Int,
            backgroundColor: Int,
            tintColor: Int,
            primaryTextColor: Int,
            secondaryTextColor: Int,
            secondaryTintColor: Int,
            tertiaryTintColor: Int,
            tertiaryTextColor: Int,
            cardPosition: Int,
            imageMaskEnabled: Boolean,
            internalName: String
        ) =
            RosterListDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_ALL_CATEGORIES, StatsPlayerWrapper(allCategories))
                    putSerializable(KEY_CURRENT_SELECTED_CATEGORIES, StatsPlayerWrapper(currentSelectedCategories))
                    putInt(KEY_BG_COLOR, backgroundColor)
                    putInt(KEY_BORDER_COLOR, borderColor)
                    putInt(KEY_TINT_COLOR, tintColor)
                    putInt(KEY_PRIMARY_TEXT_COLOR, primaryTextColor)
                    putInt(KEY_SECONDARY_TEXT_COLOR, secondaryTextColor)
                    putInt(KEY_SECONDARY_TINT_COLOR, secondaryTintColor)
                    putInt(KEY_TERTIARY_TINT_COLOR, tertiaryTintColor)
                    putInt(KEY_CARD_POSITION, cardPosition)
                    putInt(KEY_TERTIARY_TEXT_COLOR, tertiaryTextColor)
                    putBoolean(KEY_IMAGE_MASK_ENABLED, imageMaskEnabled)
                    putString(KEY_INTERNAL_NAME, internalName)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Every field is set only when arguments exist, so the fragment must be created through
        // newInstance; otherwise allCategories stays uninitialized and onCreateView throws when it
        // reads it.
        arguments?.let {
            helper = RosterListFavoritingHelper(context)
            reporter = RedesignAnalyticsManager

            allCategories = (it.getSerializable(KEY_ALL_CATEGORIES) as StatsPlayerWrapper).statisticsPlayers
            // An empty list means the roster must be fetched. The request starts before any view
            // exists, so the callback appends into allCategories and then builds the grid itself.
            if(allCategories.size == 0){
                getRosterList()
            }
            borderColor = it.getInt(KEY_BORDER_COLOR)
            BGColor = it.getInt(KEY_BG_COLOR)
            tintColor = it.getInt(KEY_TINT_COLOR)
            primaryTextColor = it.getInt(KEY_PRIMARY_TEXT_COLOR)
            secondaryTextColor = it.getInt(KEY_SECONDARY_TEXT_COLOR)
            tertiaryTextColor = it.getInt(KEY_TERTIARY_TEXT_COLOR)
            secondaryTintColor = it.getInt(KEY_SECONDARY_TINT_COLOR)
            tertiaryTintColor = it.getInt(KEY_TERTIARY_TINT_COLOR)
            cardPosition = it.getInt(KEY_CARD_POSITION)
            imageMaskEnabled = it.getBoolean(KEY_IMAGE_MASK_ENABLED)
            // getString can return null; toString() turns that into the text "null" instead of a
            // null String.
            internalName = it.getString(KEY_INTERNAL_NAME).toString()
            currentSelectedCategories = ArrayList<String>()
            newlySelectedCategories = ArrayList<String>()

            // A null result leaves both selection lists empty. Otherwise each cached ID goes into
            // both lists, so they start equal and accepting does nothing until a tap changes the
            // new list.
            when (val cachedCategories = FavoritePlayersSingleton.getPrefsFavoritePlayerIds(context)) {
                null -> { }
                else -> {
                    if(cachedCategories.size>0){
                        DLog.v(TAG, "Cached category selections available for this user")
                    }
                    cachedCategories.forEach {
                        currentSelectedCategories.add(it)
                        newlySelectedCategories.add(it)
                    }
                }
            }
        }
        // super.onCreate runs only after the arguments have been read.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.roster_list_dialog_fragment, container, false)
        fragmentContainer = view.findViewById(R.id.roster_list_dialog_fragment)
        val scrollable = view.findViewById<View>(R.id.roster_scrollview)

        // An empty list means the fetch is still pending, so the container fills its parent and
        // the scroll view gets a fixed 550dp height. The dialog then has room before any items
        // arrive.
        if(allCategories.size == 0){
            fragmentContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scrollable.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPixels(550))
        }

        header = view.findViewById(R.id.roster_list_header_text)
        title = view.findViewById(R.id.roster_list_dialog_fragment_title)
        description = view.findViewById(R.id.roster_list_dialog_fragment_description)
        categoriesContainer = view.findViewById(R.id.roster_list_dialog_fragment_categories_container)

        acceptButton = view.findViewById(R.id.card_button)
        this.inflater = inflater

        // The dialog window gets no title, a transparent background and full-screen size, so only
        // the inflated layout is visible.
        dialog?.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A list passed in is drawn at once; an empty one is drawn later by the fetch callback.
        if(allCategories.size != 0){
            setupRosterItems()
        }
    }

    /**
     * The activity is told first so its handler runs while the dialog is still being dismissed;
     * activities that do not implement the listener are skipped.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if(activity!= null && activity is RosterListDialogClosedListener) {
            (activity as RosterListDialogClosedListener).handleDialogClose(dialog)
        }
        super.onDismiss(dialog)
    }

    override fun onDestroy() {
        // A fetch still running when the dialog goes is dropped; a recreated dialog starts its own.
        if (::rosterNetworkTask.isInitialized) rosterNetworkTask.cancel()
        super.onDestroy()
    }

    /**
     * One shared alert serves fetch failures, parse failures, an empty roster and reaching the
     * selection limit. Showing it is posted to the UI thread, and a BadTokenException, raised when
     * the window is already gone, is ignored.
     */
    private fun throwErrorPopup(){
        val builderalert = AlertDialog.Builder(activity)
        builderalert.setTitle(resources.getString(R.string.top_category_error_title))
        builderalert.setMessage(resources.getString(R.string.card_f43_error_message))

        builderalert.setPositiveButton(resources.getString(R.string.top_category_error_button_text)) { dialog, id ->
            dialog.cancel()
        }

        activity?.runOnUiThread {
            try {
                builderalert.create().show()
            } catch (bt: WindowManager.BadTokenException) {
            } catch (exception: Exception) {
                DLog.v("CAUGHT EXCEPTION THROWING POPUP")
            }
        }
    }

    private fun getRosterList(){
        // The URL is the configured base URL plus the roster path resource, with the default query
        // parameters appended.
        val rosterSortUrl = ConnectionFactory.addQueryParameters(
            Config.getBaseUrl() + (getString(R.string.LOADING_PATH_SORT_ROSTER)),
            ConnectionFactory.DEFAULT_PARAMETERS
        )
        val request = Request.Builder().url(rosterSortUrl).build()

        // The task handle is kept so onDestroy can cancel a fetch that is still running.
        rosterNetworkTask = RxAsyncNetworkTask(request).execute(object : RxAsyncNetworkTask.Callback {
            override fun onFailure(e: IOException?) {
                throwErrorPopup()
                DLog.v("CAUGHT FETCHING ROSTER DATA FROM SERVER")
                e?.printStackTrace()
            }

            override fun onResponse(response: Response) {
                // Any non-success status closes the response and shows the error alert without
                // touching the list.
                if (response.isSuccessful) {
                    try {
                        val doc = response.body!!.string()
                        val root: Node = NodeFactory.nodeFromString(doc)
                        // Each player is stamped with the index of its section. For example,
                        // sections of 3 and 2 players give sectionOrder values 0,0,0,1,1, in the
                        // order the players are appended.
                        var sectionIndex = 0
                        for (section in SortRosterData(root).sections) {
                            for (player in section.players) {
                                player.sectionOrder = sectionIndex
                                allCategories.add(player)
                                player.isHeader = false
                            }
                            sectionIndex++
                        }
                        setupRosterItems()
                    } catch (e: IOException) {
                        throwErrorPopup()
                        DLog.v("CAUGHT PARSING ROSTER DATA")
                        e.printStackTrace()
                    }
                } else {
                    response.close()
                    throwErrorPopup()
                }
            }
        })
    }

    /**
     * Colors the header texts, then clears and rebuilds the grid from allCategories, so calling it
     * again replaces the items instead of adding duplicates.
     */
    private fun setupRosterItems(){

        header.setTextColor(tertiaryTextColor)
        header.text = resources.getString(R.string.card_f43_popup_header)
        title.setTextColor(primaryTextColor)
        description.setTextColor(secondaryTextColor)

        categoriesContainer.removeAllViews()
        if(allCategories.size!=0){
            // i counts the items placed so far, and each multiple of 4 starts a new horizontal
            // row. For example, 10 players give rows of 4, 4 and 2.
            var i = 0
            var row: LinearLayout? = null
            for (category in allCategories) {
                // Leftmost, add a new linear layout
                if (i % 4 == 0) {
                    // i starts at 0, so a row exists before the first item; that is what keeps the
                    // row!! call below from seeing null.
                    row = LinearLayout(context)
                    row.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = UiUtils.dpToPixels(10)
                    }
                    row.orientation = LinearLayout.HORIZONTAL
                    categoriesContainer.addView(row)
                }

                val categoryView =
                    inflater.inflate(
                        R.layout.card_f43_roster_item,
                        categoriesContainer,
                        false
                    ) as ConstraintLayout
                val categoryImage: ImageView = categoryView.findViewById(R.id.card_roster_menu_item_icon)
                val isSelectedIcon: ImageView = categoryView.findViewById(R.id.card_roster_menu_item_favorite)
                val categoryName: TextView = categoryView.findViewById(R.id.card_roster_item_name)
                categoryName.show()
                categoryName.text = category.lastName

                val imageURL = category.imageUrl
                // A blank URL skips loading and leaves the layout's default image; otherwise the
                // URL is trimmed first.
                if (!imageURL.isBlank()) {
                    Picasso.get().load(imageURL.trim()).into(categoryImage)
                }
                categoryName.setTextColor(primaryTextColor)

                // The starting look comes from the selection at open time, matched by player ID.
                // The view's tag records whether the item is selected, so the click listener reads
                // the item's current state instead of its original one.
                if (currentSelectedCategories.contains(category.id)) {
                    if(imageMaskEnabled){
                        ImageViewCompat.setImageTintList(categoryImage,ColorStateList.valueOf(BGColor))
                    }
                    categoryImage.background = resources.getDrawable(com.belravel.nba.mobileapp.R.drawable.f43_selected)
                    categoryImage.background.setTint(tintColor)
                    isSelectedIcon.show()
                    isSelectedIcon.background.setTint(secondaryTintColor)
                    categoryView.tag = true
                } else {
                    if(imageMaskEnabled){
                        ImageViewCompat.setImageTintList(categoryImage,ColorStateList.valueOf(primaryTextColor))
                    }
                    categoryImage.background = resources.getDrawable(com.belravel.nba.mobileapp.R.drawable.f43_unselected)
                    categoryImage.background.setTint(tertiaryTintColor)

                    isSelectedIcon.hide()
                    categoryView.tag = false
                }

                categoryView.setOnClickListener {

                    // The tag is read on every tap and rewritten below, so repeated taps keep
                    // toggling.
                    val wasSelected = it.tag as Boolean

                    //old category, needs to be removed from newly selected
                    if (wasSelected) {
                        if(imageMaskEnabled){
                            ImageViewCompat.setImageTintList(categoryImage,ColorStateList.valueOf(primaryTextColor))
                        }
                        categoryImage.background = resources.getDrawable(com.belravel.nba.mobileapp.R.drawable.f43_unselected)
                        categoryImage.background.setTint(tertiaryTintColor)

                        isSelectedIcon.hide()
                        it.tag = false
                        //remove from newly selected categories
                        newlySelectedCategories.remove(category.id)

                    } else {    // not selected yet, select it if under the limit
                        // The limit is checked against the edited list, and unselecting is always
                        // allowed. For example, with a limit of 3 and three players picked, a
                        // fourth tap shows the error alert and leaves that item unselected.
                        val limit = resources.getInteger(R.integer.fav_player_max_count)
                        if(newlySelectedCategories.size < limit) {
                            if(imageMaskEnabled){
                                ImageViewCompat.setImageTintList(categoryImage,ColorStateList.valueOf(BGColor))
                            }
                            categoryImage.background = resources.getDrawable(com.belravel.nba.mobileapp.R.drawable.f43_selected)
                            categoryImage.background.setTint(tintColor)
                            isSelectedIcon.show()
                            isSelectedIcon.background.setTint(secondaryTintColor)
                            it.tag = true
                            // new category needs to be added to the list
                            newlySelectedCategories.add(category.id)
                        }
                        else{
                            throwErrorPopup()
                        }
                    }
                }
                row!!.addView(categoryView)
                i++
            }

            acceptButton.setTextColor(tertiaryTextColor)

            acceptButton.setOnClickListener{
                // The lists are compared with plain string equality. When helper.areEqual reports
                // them equal, the tap does nothing and the dialog stays open.
                if(!helper.areEqual(
                        currentSelectedCategories,
                        newlySelectedCategories,
                        { first, second -> first == second }
                    )){
                    // After reporting, the IDs are comma-joined into the action URL. For example,
                    // IDs "12" and "34" with cardPosition 2 give ids=12,34&cardPosition=2.
                    reporter.reportCurrSelectedCategories(newlySelectedCategories, Config.APP_ID)
                    // hand the new selection to the favorite players action
                    YCUrlResolver.get().resolveUrl("yc://action/FAV_PLAYERS?ids="+TextUtils.join(",", newlySelectedCategories)+
                            """&cardPosition=${cardPosition}""", context)
                    dismiss()
                }
            }

            // Both color arguments of the styled rectangle are tintColor.
            val shape = GradientDrawable()
            acceptButton.background = shape.getStyledRectangleDrawable(
                tintColor,
                tintColor,
                0,
                19
            )
        }
        else{
            // Reached when the list is still empty after the fetch has been parsed, so the user
            // sees the error alert instead of an empty grid.
            throwErrorPopup()
        }
    }
}
