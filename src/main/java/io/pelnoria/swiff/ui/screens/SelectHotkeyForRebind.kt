/*
 * A click handler that writes the hotkey's id into both returnButton and pickingButton, as a
 * button row's click does.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import io.pelnoria.swiff.data.input.GamepadHotkey

private class SelectHotkeyForRebind(
    private val hotkey: GamepadHotkey,
    private val returnButton: MutableState<String>,
    private val pickingButton: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        returnButton.value = hotkey.id
        pickingButton.value = hotkey.id
    }
}
