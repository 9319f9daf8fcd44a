/*
 * Adapts the view model's loadMoreSearch call into a no-argument callback object.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.MainViewModel

private class LoadMoreSearchAction(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreSearch()
    }
}
