/*
 * Adapts applySearchFilters into a one-argument callback that passes each given SearchFilters
 * straight to the view model.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.state.SearchFilters

private class ApplySearchFiltersFunction(
    private val viewModel: MainViewModel,
) : (SearchFilters) -> Unit {
    override fun invoke(filters: SearchFilters) {
        viewModel.applySearchFilters(filters)
    }
}
