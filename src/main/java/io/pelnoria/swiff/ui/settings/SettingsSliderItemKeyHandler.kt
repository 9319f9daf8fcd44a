/*
 * Handles slider key events: when enabled, a D-pad right or left press moves the value by one
 * step, clamped to range, reports it through onValueChange and consumes the event, while other
 * keys return false and pass on. The value is captured at construction, so each press starts from
 * it.
 */
package io.pelnoria.swiff.ui.settings

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.ui.input.key.KeyEvent
import kotlin.ranges.ClosedFloatingPointRange

private class SettingsSliderItemKeyHandler(
    private val enabled: Boolean,
    private val onValueChange: (Float) -> Unit,
    private val value: Float,
    private val step: Float,
    private val range: ClosedFloatingPointRange<Float>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val actions = event.nativeKeyEvent
        // Only key-down counts, so the key-up of the same press does not step again.
        if (!enabled || actions.action != NativeKeyEvent.ACTION_DOWN) return false

        return when (actions.keyCode) {
            NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Example: value 0.9, step 0.25, range 0..1 gives 1.15, clamped to 1.0.
                onValueChange((value + step).coerceIn(range))
                true
            }

            NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                onValueChange((value - step).coerceIn(range))
                true
            }

            else -> false
        }
    }
}
