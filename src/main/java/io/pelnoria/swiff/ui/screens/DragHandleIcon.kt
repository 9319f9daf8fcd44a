/*
 * Shows a drag-handle icon whose pointer input runs a DragGestureHandler built for the given id,
 * order list and distance state.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/** Drag handle that reorders [id] within [order] by accumulating vertical drag distance. */
@Composable
internal fun DragHandleIcon(
    id: String,
    dragDistance: MutableState<Float>,
    order: SnapshotStateList<String>,
) {
    // Remembering per dragDistance, order and id lets recompositions reuse one handler instead of
    // creating a new one each time.
    val handler = remember(dragDistance, order, id) { DragGestureHandler(dragDistance, order, id) }
    // No content description is given, and the pointer-input block is keyed on id, so a different
    // id restarts gesture detection.
    Icon(
        Icons.Outlined.DragHandle, null,
        Modifier.pointerInput(id, handler),
    )
}
