package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.FilterOptions
import io.pelnoria.swiff.domain.isNsfwContent

import kotlinx.coroutines.flow.FlowCollector

/**
 * When the hide-NSFW setting changes, drops NSFW tags from the filters, clears the cached picks
 * and rebuilds the active search, its filter options and the home screen.
 */
internal class NsfwContentCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Repeated values return early so other settings updates never wipe the picks or
        // re-search.
        if (viewModel.hideNsfwContent == value) return
        viewModel.hideNsfwContent = value
        // Remove NSFW tags from both the selected filters and the offered tag options.
        viewModel.searchFilters.value = viewModel.searchFilters.value.copy(
            tags = viewModel.searchFilters.value.tags.filterNot { isNsfwContent(listOf(it)) }.toSet(),
        )
        // Each tag is tested alone by wrapping it in a one-item list.
        viewModel.searchFilterOptions.value = viewModel.searchFilterOptions.value.copy(
            tags = viewModel.searchFilterOptions.value.tags.filterNot { isNsfwContent(listOf(it)) },
        )
        // Cached picks may hold content the new setting should hide, so all are dropped.
        viewModel.gameOfTheDay.value = null
        viewModel.randomQueue.value = emptyList()
        viewModel.randomPicks.value = emptyList()
        // Only rebuild search results and filter options once a search has been prepared.
        if (viewModel.searchPrepared) {
            viewModel.submitSearch()
            // Options are reset to empty before loadFilterOptions refills them.
            viewModel.searchFilterOptions.value = FilterOptions()
            viewModel.loadFilterOptions()
        }
        viewModel.refreshHome()
    }
}
