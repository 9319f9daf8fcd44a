package io.pelnoria.swiff.ui.screens

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler

// The overlay is meant to be touch-inert: this consumes pointer events in the
// Initial pass so they never reach anything beneath while the overlay is shown.
val PlayerLoadingOverlayPointerHandler: PointerInputEventHandler = PointerInputEventHandler {
    awaitPointerEventScope {
        // Runs until the pointer-input coroutine is cancelled, which happens when the overlay
        // leaves composition.
        while (true) {
            awaitPointerEvent(pass = PointerEventPass.Initial)
                .changes
                .forEach { it.consume() }
        }
    }
}
