/*
 * Deletes a hotkey from the editor. It drops the hotkey's binding by id, removes the hotkey from
 * the list, and always sets dirty, even when neither collection held it.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import io.pelnoria.swiff.data.input.GamepadHotkey
import io.pelnoria.swiff.data.input.InputAction

/** Remove a hotkey, its binding, and dirty the editor. */
private class RemoveHotkey(
    private val bindings: SnapshotStateMap<String, InputAction>,
    private val hotkey: GamepadHotkey,
    private val hotkeys: SnapshotStateList<GamepadHotkey>,
    private val dirty: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Does nothing when the hotkey has no binding.
        bindings.remove(hotkey.id)
        // Removes only the first entry equal to hotkey.
        hotkeys.remove(hotkey)
        dirty.value = true
    }
}
