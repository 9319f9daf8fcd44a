package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

/**
 * Rebuilds the search results, filter options and home screen on each count change. The first
 * count is handled at once; later ones wait briefly first.
 */
internal class SearchCountCollector(
    private val firstCount: Ref.BooleanRef,
    private val viewModel: MainViewModel,
) {

    suspend operator fun invoke(count: Int) {
        // firstCount persists across calls, so only the first count skips the 500 ms wait.
        if (!firstCount.element) delay(500)
        firstCount.element = false
        if (viewModel.searchPrepared) {
            viewModel.submitSearch()
            viewModel.loadFilterOptions()
        }
        viewModel.refreshHome()
    }
}
