/*
 * Adapts pressHotkey into an (Int) -> Unit callback bound to the shared pressed list and locked
 * flag.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class HotkeyPress1(private val pressed: SnapshotStateList<Int>, private val locked: MutableState<Boolean>) : (Int) -> Unit {
    override fun invoke(native: Int) {
        pressHotkey(pressed, locked, native)
    }
}
