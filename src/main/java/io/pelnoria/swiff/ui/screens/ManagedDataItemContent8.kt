/*
 * Renders the row at an index of a managed-data list, pairing each item with its size in the
 * shared map and a row-style delete action.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class ManagedDataItemContent8(
    private val items: List<ManagedDataItem>,
    private val dataSizes: MutableState<Map<Any?, Long?>>,
    private val pendingDelete: MutableState<ManagedDataItem?>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A key missing from dataSizes gives a null size; remember(item) keeps one
        // DeleteItemActionRow across recompositions until the item changes.
        ManagedDataRow(item, dataSizes.value[item.key], remember(item) { DeleteItemActionRow(item, pendingDelete) })
    }
}
