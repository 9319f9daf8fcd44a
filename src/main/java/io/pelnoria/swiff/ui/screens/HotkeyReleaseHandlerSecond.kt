/*
 * Holds the same four state objects as HotkeyReleaseHandler and forwards each released key code to
 * releaseHotkey with them.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class HotkeyReleaseHandlerSecond(
    private val pressed: SnapshotStateList<Int>,
    private val locked: MutableState<Boolean>,
    private val releaseSnapshot: MutableState<List<Int>>,
    private val releaseWindow: MutableState<Int>,
) : (Int) -> Unit {
    /**
     * Arguments follow releaseHotkey's parameter order, and every call shares the captured state.
     */
    override fun invoke(keyCode: Int) = releaseHotkey(pressed, locked, releaseSnapshot, releaseWindow, keyCode)
}
