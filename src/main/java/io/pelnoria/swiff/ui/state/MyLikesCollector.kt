package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.flow.FlowCollector

/** Re-runs the search whenever the liked set changes while the my-likes filter is on. */
internal class MyLikesCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<Set<String>> {

    /**
     * The emitted set is ignored; a change re-searches only while the my-likes filter is on.
     */
    override suspend fun emit(value: Set<String>) {
        if (viewModel.searchFilters.value.myLikes) viewModel.submitSearch()
    }
}
