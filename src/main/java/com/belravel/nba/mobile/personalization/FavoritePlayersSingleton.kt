package com.belravel.nba.mobile.personalization

import android.content.Context
import android.preference.PreferenceManager

import com.fenbenor.cavaliers.R
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

/**
 * The user's favourite players, as the FAV_PLAYERS action saved them.
 */
object FavoritePlayersSingleton {

    /** The saved players' ids in the order they were picked; null when none were ever saved. */
    fun getPrefsFavoritePlayerIds(context: Context?): List<String>? {
        val ids = context?.let { PreferenceManager.getDefaultSharedPreferences(it).getString(YCUrlResolver.PREF_FAVORITE_PLAYER_IDS, null) }
        return ids?.split(",")?.filter { it.isNotEmpty() }
    }

    /** Whether the app lets the user have favourite players (a maximum above 0). */
    fun canAddFavoritePlayer(context: Context): Boolean {
        return context.resources.getInteger(R.integer.fav_player_max_count) > 0
    }
}
