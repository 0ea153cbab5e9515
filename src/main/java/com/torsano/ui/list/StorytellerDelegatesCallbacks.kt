/*
 * Builds callback lambdas that forward interaction, pager-activity and story events either to the
 * global delegate read from Storyteller or to a list view. Each factory captures an optional list
 * view and scope. When a scope is given, user-activity and client-ads work is launched on the IO
 * dispatcher; otherwise it runs inline on the caller's thread. Unmatched event kinds are ignored.
 */
package com.torsano.ui.list

import com.torsano.Storyteller
import com.torsano.a0.InteractionEvents
import com.torsano.a0.PagerActivityEvents
import com.torsano.a0.StoryEvents
import com.torsano.domain.entities.ads.ListDescriptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StorytellerDelegatesCallbacks{
    companion object {
         /**
          * Only user-activity reports honour the scope, while web-view configuration and
          * app-navigation events always reach the delegate synchronously.
          */
         fun onInteractionEventCallback(scope: CoroutineScope? = null): (InteractionEvents.Event) -> Unit = { event ->
            when (event) {
                is InteractionEvents.Event.UserActivity -> {
                    val action = {
                        storytellerDelegate?.onUserActivityOccurred(event.activity.type, event.activity)
                    }
                    if (scope == null) {
                        action()
                    } else {
                        scope.launch(Dispatchers.IO) { action() }
                    }
                }

                is InteractionEvents.Event.ConfigureWebView -> {
                    storytellerDelegate?.configureWebView(event.webView, event.url, event.config)
                }

                is InteractionEvents.Event.NavigatedToApp -> {
                    storytellerDelegate?.userNavigatedToApp(app = event.app)
                }

                else -> Unit
            }
        }

         /**
          * With no list view, every pager activity event is discarded.
          */
         fun onPagerActivityEventCallback(listView: StorytellerListView? = null): (PagerActivityEvents.Event) -> Unit =
            { event -> listView?.onPagerActivityEvent(event) }

         /**
          * Load start and completion go to the list view's own delegate, so they are dropped when
          * it is null, while client-ads requests go to the global delegate.
          */
         fun onStoryEventCallback(
            listView: StorytellerListView? = null,
            scope: CoroutineScope? = null
        ): (StoryEvents.Event) -> Unit = { event ->
            when (event) {
                is StoryEvents.Event.DataLoadComplete -> {
                    listView?.delegate?.onDataLoadComplete(event.stories, event.ids, event.position)
                }

                StoryEvents.Event.DataLoadStarted -> {
                    listView?.delegate?.onDataLoadStarted()
                }

                is StoryEvents.Event.ClientAds -> {
                    // Example: ids ["a","b"], with a category whose externalId is "a" and whose
                    // placement code is "p1", give ListDescriptor(["a","b"], "p1"). When ids is
                    // empty or nothing matches, the code is "".
                    val action = {
                        val stories = event.stories
                        val firstStoryToVisit = event.ids.firstOrNull()
                        val categories =
                            stories.flatMap { it.categories }.distinct()
                        // Placement code of the category matching the first id, or empty
                        val placementCode =
                            categories.find { it.externalId == firstStoryToVisit }?.placement?.code
                                ?: ""
                        val listDescriptor = ListDescriptor(event.ids, placementCode)
                        storytellerDelegate?.getAdsForList(listDescriptor, event.stories, event.position, event.options)
                        storytellerDelegate?.getAdsForList(event.stories, event.position, event.options)
                    }
                    if (scope == null) {
                        action()
                    } else {
                        scope.launch(Dispatchers.IO) { action() }
                    }
                }

                else -> Unit
            }
        }

        /**
         * Read on each access, so a delegate set or cleared later still applies to callbacks that
         * were already built.
         */
        private val storytellerDelegate: StorytellerDelegate? get() = Storyteller.storytellerDelegate
    }
}
