/*
 * Lets a D-Pad user edit saturation and value on the SV picker through shared state: Center or
 * Enter toggles the shared editing flag, and while it is set each arrow moves one component by
 * 0.02 and clears the transparent flag. Its constructor takes transparent before value, unlike the
 * SV tap and drag handlers.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

/**
 * D-Pad key handling for the SV picker.
 * Center/Enter press = enter/leave editing mode.
 * Up/Down change the value and Left/Right the saturation while in editing mode.
 */
internal class SvKeyEventHandler(
    private val svEditing: MutableState<Boolean>,
    private val saturation: MutableState<Float>,
    private val transparent: MutableState<Boolean>,
    private val value: MutableState<Float>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Non-key-down events pass through unconsumed.
        if (event.action != android.view.KeyEvent.ACTION_DOWN) return false

        return when (event.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (svEditing.value) {
                    // A 0.02 step crosses the full 0..1 range in 50 presses; results are clamped
                    // at the ends.
                    saturation.value = (saturation.value - 0.02f).coerceIn(0f, 1f)
                    transparent.value = false
                }
                // Returning the editing flag consumes arrows only in editing mode, so otherwise
                // they stay free for focus movement.
                svEditing.value
            }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (svEditing.value) {
                    saturation.value = (saturation.value + 0.02f).coerceIn(0f, 1f)
                    transparent.value = false
                }
                svEditing.value
            }
            android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                if (svEditing.value) {
                    // Up raises value, matching the tap and drag handlers where higher on the
                    // square means larger value.
                    value.value = (value.value + 0.02f).coerceIn(0f, 1f)
                    transparent.value = false
                }
                svEditing.value
            }
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (svEditing.value) {
                    value.value = (value.value - 0.02f).coerceIn(0f, 1f)
                    transparent.value = false
                }
                svEditing.value
            }
            android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_ENTER -> {
                svEditing.value = !svEditing.value
                true
            }
            else -> false
        }
    }
}
