/*
 * On effect disposal, sends a button release only while the shared pressed flag is still true, so
 * an interrupted press is not left held.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class TouchpadButtonDisposable(
    private val target: SecondaryInputTarget,
    private val button: Int,
    private val pressed: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        if (pressed.value) {
            target.secondaryCursorButton(button, false)
        }
    }
}
