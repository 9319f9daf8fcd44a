/*
 * Sets the shared hue from a single tap's horizontal position on the strip, using the same mapping
 * as the drag handler, and clears the shared transparent flag.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Handles single taps on the hue strip — jumps directly to the tapped hue. */
internal class HueTapHandler(
    private val hue: MutableState<Float>,
    private val transparent: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A tap at x = 75 on a 300-wide strip yields hue 90.
        detectTapGestures { offset ->
            hue.value = (offset.x / size.width).coerceIn(0f, 1f) * 360f
            transparent.value = false
        }
    }
}
