/*
 * Pairs the stories a list shows with a flag for keeping scroll position; DEFAULT holds
 * placeholder stories.
 */
package com.torsano.ui.list

import android.content.Context
import com.torsano.R
import com.torsano.d0.AppComponent
import com.torsano.d0.Locator
import com.torsano.domain.entities.stories.Story

data class StoryListData(
    val stories: List<Story>,
    val shouldKeepScrollPosition: Boolean
) {
    companion object {
        private val context: Context
            get() = (Locator.get() as AppComponent).context

        /**
         * Built once, on first companion access; the placeholder count comes from an integer
         * resource.
         */
        val DEFAULT = StoryListData(
            stories = Story.placeholders(
                context.resources.getInteger(R.integer.storyteller_list_placeholder_count)
            ),
            shouldKeepScrollPosition = false
        )
    }
}
