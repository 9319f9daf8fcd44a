/*
 * Callback that marks its item as awaiting deletion by writing it into the shared pending-delete
 * state.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState

internal class DeleteItemActionMenu(
    private val item: ManagedDataItem,
    private val pendingDelete: MutableState<ManagedDataItem?>,
) : () -> Unit {
    override fun invoke() {
        // Replaces any item already pending, so at most one deletion waits at a time.
        pendingDelete.value = item
    }
}
