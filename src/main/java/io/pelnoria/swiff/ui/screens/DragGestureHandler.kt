package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer-input handler for one item's drag handle: reorders on vertical drag and resets the
 * accumulated distance when the drag ends.
 */
internal class DragGestureHandler(
    private val dragDistance: MutableState<Float>,
    private val order: SnapshotStateList<String>,
    private val id: String,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Both callbacks share dragDistance, so the end-of-drag reset clears whatever the reorder
        // step accumulated but did not use.
        detectVerticalDragGestures(
            onDragEnd = ResetDragDistance(dragDistance),
            onVerticalDrag = DragOrderHandler(order, id, dragDistance),
        )
    }
}
