/*
 * Adapts releaseHotkey into an (Int) -> Unit callback bound to the pressed list, locked flag,
 * release snapshot and release window, so callers supply only a key code.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class HotkeyRelease12(private val pressed: SnapshotStateList<Int>, private val locked: MutableState<Boolean>, private val releaseSnapshot: MutableState<List<Int>>, private val releaseWindow: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(native: Int) {
        releaseHotkey(pressed, locked, releaseSnapshot, releaseWindow, native)
    }
}
