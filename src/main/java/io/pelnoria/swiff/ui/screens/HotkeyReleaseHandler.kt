/*
 * Wraps releaseHotkey as a key-code callback, binding the pressed list, locked flag, release
 * snapshot and release window state once at construction.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class HotkeyReleaseHandler(
    private val pressed: SnapshotStateList<Int>,
    private val locked: MutableState<Boolean>,
    private val releaseSnapshot: MutableState<List<Int>>,
    private val releaseWindow: MutableState<Int>,
) : (Int) -> Unit {
    /**
     * Arguments follow releaseHotkey's parameter order, with the key code last.
     */
    override fun invoke(keyCode: Int) = releaseHotkey(pressed, locked, releaseSnapshot, releaseWindow, keyCode)
}
