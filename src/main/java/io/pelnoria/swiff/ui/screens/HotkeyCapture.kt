package io.pelnoria.swiff.ui.screens

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import io.pelnoria.swiff.ui.isGamepadSource

/*
 * Shared press and release steps of the hotkey capture: the buttons held down together make the
 * combination. It is taken into releaseSnapshot at the first release; once every button is up the
 * capture locks, and later keys pass through until it is unlocked.
 */

/** A key a hotkey can be made of: a controller button, or any key sent by a controller. */
internal fun isCapturableGamepadKey(keyCode: Int, source: Int): Boolean =
    KeyEvent.isGamepadButton(keyCode) || isGamepadSource(source)

/** Adds [native] to the held buttons, once; nothing while the capture is locked. */
internal fun pressHotkey(pressed: SnapshotStateList<Int>, locked: MutableState<Boolean>, native: Int) {
    if (locked.value) return
    if (native !in pressed) pressed.add(native)
}

/**
 * Lifts [native]. The first release of a combination takes the held buttons as the snapshot;
 * releaseWindow counts the releases since then, and the capture locks when no button is held.
 */
internal fun releaseHotkey(
    pressed: SnapshotStateList<Int>,
    locked: MutableState<Boolean>,
    releaseSnapshot: MutableState<List<Int>>,
    releaseWindow: MutableState<Int>,
    native: Int,
) {
    if (locked.value || native !in pressed) return
    if (releaseWindow.value == 0) releaseSnapshot.value = pressed.toList()
    pressed.remove(native)
    releaseWindow.value += 1
    if (pressed.isEmpty()) {
        locked.value = true
        releaseWindow.value = 0
    }
}
