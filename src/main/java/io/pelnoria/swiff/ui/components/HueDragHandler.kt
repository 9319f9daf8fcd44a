/*
 * Maps horizontal drags on the hue strip to a hue angle in the shared hue state and clears the
 * shared transparent flag on each movement.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Handles drag gestures on the hue strip. */
internal class HueDragHandler(
    private val hue: MutableState<Float>,
    private val transparent: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, _ ->
            change.consume()
            // Clamping pins hue at 0 or 360 past the edges; x = 150 on a 300-wide strip gives 180.
            hue.value = (change.position.x / size.width).coerceIn(0f, 1f) * 360f
            transparent.value = false
        }
    }
}
