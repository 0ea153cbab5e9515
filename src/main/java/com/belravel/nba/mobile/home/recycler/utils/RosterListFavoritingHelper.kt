package com.belravel.nba.mobile.home.recycler.utils

import android.content.Context

/**
 * Helps a favourites picker compare selections.
 */
class RosterListFavoritingHelper(context: Context?) {

    /** Whether both selections hold the same items, in any order, as matched by the given test. */
    fun areEqual(first: List<String>, second: List<String>, matches: (String, String) -> Boolean): Boolean {
        return first.size == second.size && first.all { a -> second.any { b -> matches(a, b) } }
    }
}
