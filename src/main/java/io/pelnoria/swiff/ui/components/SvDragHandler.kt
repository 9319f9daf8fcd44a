/*
 * Maps drag positions on the saturation/value square to the shared saturation and value states and
 * clears the shared transparent flag on each movement.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Handles drag gestures on the SV picker. */
internal class SvDragHandler(
    private val saturation: MutableState<Float>,
    private val value: MutableState<Float>,
    private val transparent: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, _ ->
            change.consume()
            saturation.value = (change.position.x / size.width).coerceIn(0f, 1f)
            // Y is inverted so the top edge gives value 1 and the bottom 0; y = 50 on a 200-tall
            // square gives 0.75.
            value.value = 1f - (change.position.y / size.height).coerceIn(0f, 1f)
            transparent.value = false
        }
    }
}
