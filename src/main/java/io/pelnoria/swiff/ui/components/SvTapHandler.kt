/*
 * Sets the shared saturation and value from a single tap's position on the SV picker and clears
 * the shared transparent flag, using the same mapping as the drag handler.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Handles single taps on the SV picker. */
internal class SvTapHandler(
    private val saturation: MutableState<Float>,
    private val value: MutableState<Float>,
    private val transparent: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { offset ->
            saturation.value = (offset.x / size.width).coerceIn(0f, 1f)
            // Inverted Y: a tap at the top edge gives value 1.
            value.value = 1f - (offset.y / size.height).coerceIn(0f, 1f)
            transparent.value = false
        }
    }
}
