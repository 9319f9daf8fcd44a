/*
 * Marks the shared flag, sends button down, awaits release or cancel, then sends button up and
 * clears the flag that the disposable checks.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

private suspend fun touchpadButtonPress(
    scope: PressGestureScope,
    target: SecondaryInputTarget,
    button: Int,
    pressed: MutableState<Boolean>,
) {
    pressed.value = true
    target.secondaryCursorButton(button, true)
    scope.tryAwaitRelease()
    target.secondaryCursorButton(button, false)
    pressed.value = false
}
