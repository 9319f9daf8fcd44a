/*
 * Adapts the view model's ensureFilterOptions call into a no-argument callback object.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.MainViewModel

private class EnsureFilterOptionsAction(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.ensureFilterOptions()
    }
}
