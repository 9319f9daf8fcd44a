/*
 * Applies a finished search page to the view model's catalog with duplicate ids removed, and
 * clears the loading flag.
 */
package io.pelnoria.swiff.ui.state

internal class SearchResultsUpdate(
    private val token: Int,
    private val viewModel: MainViewModel,
    private val hideContent: Boolean,
    private val result: SearchPageResult
) {
    fun execute() {
        // Drops the page if a newer search started or the NSFW setting changed since it was
        // requested.
        if (token != viewModel.searchToken || hideContent != viewModel.hideNsfwContent) {
            return
        }
        // sourceOffset counts items before duplicates are removed.
        viewModel.searchCatalog.value = CatalogState(
            items = result.items.distinctBy { it.id },
            loading = false,
            endReached = result.endReached,
            sourceOffset = result.items.size,
        )
        viewModel.searchLoading.value = false
    }
}
