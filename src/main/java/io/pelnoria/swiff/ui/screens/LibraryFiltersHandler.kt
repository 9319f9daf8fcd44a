/*
 * Turns the view model into a plain function value, so any SearchFilters passed in goes straight
 * to applyLibraryFilters.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.state.SearchFilters

class LibraryFiltersHandler(
    private val receiver: MainViewModel,
) : (SearchFilters) -> Unit {
    override fun invoke(filters: SearchFilters) {
        receiver.applyLibraryFilters(filters)
    }
}
