/*
 * Filters Compose key events while a hotkey is being captured, sending gamepad key-downs to
 * pressHotkey and key-ups to releaseHotkey. Both helpers share this handler's locked flag, pressed
 * list, release snapshot and release window.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

private class HotkeyCaptureKeyHandler(private val locked: MutableState<Boolean>, private val pressed: SnapshotStateList<Int>, private val releaseSnapshot: MutableState<List<Int>>, private val releaseWindow: MutableState<Int>) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val key = event.nativeKeyEvent
        val native = key.keyCode
        // Back is checked before the lock and the gamepad test, so it is never consumed here.
        if (native == android.view.KeyEvent.KEYCODE_BACK) return false
        if (locked.value) return false
        if (!isCapturableGamepadKey(native, key.source)) return false
        if (event.type == KeyEventType.KeyDown) pressHotkey(pressed, locked, native)
        else if (event.type == KeyEventType.KeyUp) releaseHotkey(pressed, locked, releaseSnapshot, releaseWindow, native)
        else return false
        // True marks the event consumed; any event type other than down or up returns false
        // instead.
        return true
    }
}
