/*
 * Visibility lives entirely in the hidden list, where a present id means hidden and an absent one
 * means shown, and both the row click and the checkbox edit that list. The drag handle receives
 * the order list and drag distance and changes only the order.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.components.notFocusable
import io.pelnoria.swiff.ui.settings.SettingsIconSlot

/**
 * One row in the home categories list: a drag handle to reorder, the category label, and a
 * checkbox for its visibility. Clicking the row toggles the visibility too.
 */
@Composable
internal fun HomeCategoryRow(
    hidden: SnapshotStateList<String>,
    id: String,
    available: List<Pair<String, String>>,
    dragDistance: MutableState<Float>,
    order: SnapshotStateList<String>,
) {
    val rowModifier = Modifier.fillMaxWidth().focusHighlight()
    // Remembering per hidden list and id keeps the same click lambda across recompositions.
    val onClick: () -> Unit = remember(hidden, id) {
        {
            if (id in hidden) {
                hidden.remove(id)
            } else {
                hidden.add(id)
            }
        }
    }
    Row(
        rowModifier
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingsIconSlot {
            DragHandleIcon(id, dragDistance, order)
        }
        // This call throws if available has no pair whose first element equals id, so every id in
        // order needs a label entry.
        val label = available.first { it.first == id }.second
        Text(
            label,
            modifier = Modifier.weight(1f).padding(start = 12.dp),
        )
        val onCheckedChange = remember(hidden, id) { HiddenToggle(hidden, id) }
        // The checkbox is not focusable, so focus stays with the clickable row, which performs the
        // same toggle.
        Checkbox(
            checked = id !in hidden,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.notFocusable(),
        )
    }
}
