/*
 * Adapts the view model's cancelDatabaseSync call into a no-argument callback object.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.MainViewModel

internal class CancelDatabaseSyncAction(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelDatabaseSync()
    }
}
