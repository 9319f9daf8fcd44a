package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import io.pelnoria.swiff.data.input.GamepadHotkey
import io.pelnoria.swiff.data.input.InputAction

/** Clears the hotkey's binding; marks the editor dirty only if a binding was removed. */
private class ClearHotkeyBinding(
    private val bindings: SnapshotStateMap<String, InputAction>,
    private val hotkey: GamepadHotkey,
    private val dirty: MutableState<Boolean>,
) :
    () -> Unit {
    override fun invoke() {
        // remove returns null when nothing was bound, so clearing an unbound hotkey leaves the
        // editor clean.
        if (bindings.remove(hotkey.id) != null) dirty.value = true
    }
}
