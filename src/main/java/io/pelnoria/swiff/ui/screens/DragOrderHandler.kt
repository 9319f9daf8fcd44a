/*
 * Moves one id within a shared list during a vertical drag: each drag delta, in pixels, adds to a
 * shared distance, and once that passes 40 either way the id shifts one slot and the distance
 * returns to zero.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputChange

/** Swaps the dragged item with its neighbor as vertical drag events accumulate. */
internal class DragOrderHandler(
    private val order: SnapshotStateList<String>,
    private val id: String,
    private val dragDistance: MutableState<Float>,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        change.consume()
        dragDistance.value += dragAmount
        val index = order.indexOf(id)
        if (index == -1) return
        // Example: a distance of 45 at index 2 of 5 items moves the id to 3, but at the last index
        // it stays put and the distance keeps growing.
        val newIndex = if (dragDistance.value > 40f && index < order.lastIndex) {
            index + 1
        } else if (dragDistance.value < -40f && index > 0) {
            index - 1
        } else {
            index
        }
        if (newIndex != index) {
            order.removeAt(index)
            order.add(newIndex, id)
            dragDistance.value = 0f
        }
    }
}
