/*
 * Binds a pressed-key list and locked flag like HotkeyPressHandler, and also forwards each key
 * code to pressHotkey.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class HotkeyPressHandlerSecond(
    private val pressed: SnapshotStateList<Int>,
    private val locked: MutableState<Boolean>,
) : (Int) -> Unit {
    /**
     * Calls share the captured state objects rather than copies of them.
     */
    override fun invoke(keyCode: Int) = pressHotkey(pressed, locked, keyCode)
}
