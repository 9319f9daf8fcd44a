/*
 * Callback that selects its item as the one whose data packs are shown; loadDataPackState clears
 * this selection again.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowDataPacksAction(
    private val item: ManagedDataItem,
    private val dataPacksItem: MutableState<ManagedDataItem?>,
) : () -> Unit {
    override fun invoke() {
        dataPacksItem.value = item
    }
}
