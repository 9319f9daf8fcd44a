/*
 * Lets a D-Pad user edit the shared hue: Center or Enter toggles the shared editing flag, and only
 * while it is set do Left and Right shift hue by 4 degrees and clear the transparent flag.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

/**
 * D-Pad key handling for the hue strip.
 * Center/Enter press = enter/leave editing mode.
 * D-Pad arrows adjust hue when in editing mode.
 */
internal class HueKeyEventHandler(
    private val hueEditing: MutableState<Boolean>,
    private val hue: MutableState<Float>,
    private val transparent: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Only key-down events act; everything else returns false and is left to other handlers.
        if (event.action != android.view.KeyEvent.ACTION_DOWN) return false

        return when (event.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Outside editing mode arrows return false, leaving them unconsumed for focus
                // movement.
                if (hueEditing.value) {
                    // No wrap-around: from 2 a Left press gives -2, clamped to 0.
                    hue.value = (hue.value - 4f).coerceIn(0f, 360f)
                    transparent.value = false
                    true
                } else false
            }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (hueEditing.value) {
                    hue.value = (hue.value + 4f).coerceIn(0f, 360f)
                    transparent.value = false
                    true
                } else false
            }
            android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_ENTER -> {
                hueEditing.value = !hueEditing.value
                true
            }
            else -> false
        }
    }
}
