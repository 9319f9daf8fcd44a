/*
 * Wraps pressHotkey as a key-code callback, binding the pressed-key list and locked flag once at
 * construction.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class HotkeyPressHandler(
    private val pressed: SnapshotStateList<Int>,
    private val locked: MutableState<Boolean>,
) : (Int) -> Unit {
    /**
     * The state is held by reference, so every call works on the same list and flag.
     */
    override fun invoke(keyCode: Int) = pressHotkey(pressed, locked, keyCode)
}
