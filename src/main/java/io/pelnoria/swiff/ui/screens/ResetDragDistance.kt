package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState

/** Resets the drag distance when a drag ends. */
internal class ResetDragDistance(
    private val dragDistance: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        // Zeroing here keeps distance left from one drag from moving the item on the next.
        dragDistance.value = 0f
    }
}
