/*
 * Resets the search catalog to empty and ended, and clears the loading flag.
 */
package io.pelnoria.swiff.ui.state

internal class SearchResetUpdate(
    private val hideContent: Boolean,
    private val viewModel: MainViewModel,
) {
    fun execute() {
        // An update made under another NSFW setting is dropped.
        if (hideContent != viewModel.hideNsfwContent) {
            return
        }

        viewModel.searchCatalog.value = CatalogState(loading = false, endReached = true)
        viewModel.searchLoading.value = false
    }
}
