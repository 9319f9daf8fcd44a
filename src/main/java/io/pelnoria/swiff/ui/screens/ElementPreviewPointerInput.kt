package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import io.pelnoria.swiff.data.input.OnScreenElement

/** Press-and-follow tracking for one element's preview: mark it pressed and follow the
 *  pointer until it is lifted. The position is run through the element's square gate
 *  before it is shown. */
suspend fun AwaitPointerEventScope.trackElementPress(
    sidePx: Float,
    element: OnScreenElement,
    pressed: MutableState<Boolean>,
    thumb: MutableState<Offset>,
) {
    // Consuming the down keeps parent gestures from also acting on this press.
    val down = awaitFirstDown().also { it.consume() }
    pressed.value = true
    thumb.value = gatedOffset(down.position, sidePx, element.squareGate)
    while (true) {
        val event = awaitPointerEvent()
        val track = event.changes.firstOrNull { it.id == down.id }
        // Only the first pointer is followed; the press ends when it is lifted or drops out of the
        // event.
        if (track == null || !track.pressed) break
        thumb.value = gatedOffset(track.position, sidePx, element.squareGate)
        track.consume()
    }
    // Clear both on release so no pressed state or offset lingers.
    pressed.value = false
    thumb.value = Offset.Zero
}
