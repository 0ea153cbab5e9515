/*
 * Holds story list state as a mutable state flow, created in the injectable constructor and
 * returned by the accessor override.
 */
package com.torsano.k;

import com.torsano.ui.list.StoryListData;

import javax.inject.Inject;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class StoryListViewModel extends c0 {

    public MutableStateFlow<StoryListData> storyListData;

    @Inject
    public StoryListViewModel() {
        // A state flow always holds a value, so collectors see the default until something assigns
        // a new one.
        storyListData = StateFlowKt.MutableStateFlow(
                StoryListData.Companion.getDEFAULT()
        );
    }

    // Overrides the accessor declared by c0 for the story list state.
    @Override
    public final MutableStateFlow<StoryListData> a() {
        return this.storyListData;
    }
}
