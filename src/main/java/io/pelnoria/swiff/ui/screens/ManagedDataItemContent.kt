/*
 * Renders one row of the lazy list of managed data items. It looks up the item and its recorded
 * size by index, then builds a delete callback and, for games with extra packs, a data-pack
 * callback that write the shared states.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ManagedDataItemContent(
    private val items: List<ManagedDataItem>,
    private val dataSizes: MutableState<Map<String, Long>>,
    private val pendingDelete: MutableState<ManagedDataItem?>,
    private val dataPackExtras: MutableState<Map<String, Int>>,
    private val dataPacksItem: MutableState<ManagedDataItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Null when no size has been recorded under the item's key.
        val dataSize = dataSizes.value[item.key]
        // remember is keyed on the item, so the same callback instance survives recompositions
        // until the item changes.
        val onDelete = remember(item) { DeleteItemActionMenu(item, pendingDelete) }
        var onShowDataPacks: (() -> Unit)? = null
        if (item.kind == ManagedDataKind.GAME) {
            val extraCount = dataPackExtras.value[item.game.id]
            // A missing count is treated as zero. Only game items with at least one extra pack get
            // a data-pack callback; all others pass null.
            if ((extraCount ?: 0) > 0) {
                onShowDataPacks = remember(item) { ShowDataPacksAction(item, dataPacksItem) }
            }
        }
        ManagedDataRow(item, dataSize, onDelete, onShowDataPacks)
    }
}
