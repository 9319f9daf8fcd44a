package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import io.pelnoria.swiff.ui.settings.SettingsPanel

/**
 * Item content for the home categories list: each category is shown in a settings panel with its
 * own drag distance state.
 */
internal class HomeCategoryItemContent(
    private val items: List<Any?>,
    private val order: SnapshotStateList<String>,
    private val hidden: SnapshotStateList<String>,
    private val available: List<Pair<String, String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Items must all be strings; anything else fails this cast.
        val id = items[i] as String
        // Keyed on id so each category keeps its own drag distance, and a slot that gets a new id
        // starts again at zero.
        val dragDistance = remember(id) { mutableStateOf(0f) }
        SettingsPanel(i, order.size) {
            HomeCategoryRow(hidden, id, available, dragDistance, order)
        }
    }
}
