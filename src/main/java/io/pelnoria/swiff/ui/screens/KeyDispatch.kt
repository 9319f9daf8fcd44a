package io.pelnoria.swiff.ui.screens

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Turns key presses into secondary-input events for one host: key 59 is
 * SHIFT, driven by a one-shot / locked shift state machine; sticky keys
 * toggle between held and released, and lock keys are tapped to toggle.
 */
class KeyDispatch(private val target: SecondaryInputTarget) {

    var shiftMode by mutableStateOf(0) // 0 off, 1 one-shot, 2 lock
        private set
    private var lastShiftTap = 0L
    var pressed by mutableStateOf(setOf<Int>())
        private set
    var stuck by mutableStateOf(setOf<Int>())
        private set
    var locked by mutableStateOf(setOf<Int>())
        private set

    /**
     * True while shift is one-shot or locked, or while key 59 or 60 is held as a plain key.
     */
    val shifted: Boolean get() = shiftMode != 0 || 59 in pressed || 60 in pressed

    /** Side effect for keys that switch the keyboard's label page. */
    var onPage: (Int) -> Unit = {}

    private fun setShift(mode: Int) {
        // Only crossing between off and on sends SHIFT, so going from one-shot to lock sends
        // nothing because SHIFT is already down.
        if ((shiftMode != 0) != (mode != 0)) {
            target.secondaryKey(59, mode != 0)
        }
        shiftMode = mode
    }

    fun down(key: Key) {
        if (key.page >= 0) {
            onPage(key.page)
            return
        }
        if (key.shiftKey) {
            val now = SystemClock.uptimeMillis()
            val next = when {
                // A second tap within 350 ms of the previous one locks. A later tap, or any tap
                // while locked, turns shift off.
                shiftMode == 1 && now - lastShiftTap < ShiftLockWindowMillis -> 2
                shiftMode == 0 -> 1
                else -> 0
            }
            setShift(next)
            lastShiftTap = now
            return
        }
        if (key.sticky) {
            val press = key.keyCode !in stuck
            stuck = if (press) stuck + key.keyCode else stuck - key.keyCode
            target.secondaryKey(key.keyCode, press)
            return
        }
        if (key.lock) {
            if (key.keyCode in locked) locked -= key.keyCode else locked += key.keyCode
            // a single tap toggles the lock
            target.secondaryKey(key.keyCode, true)
            target.secondaryKey(key.keyCode, false)
            return
        }
        if (key.text.isNotEmpty()) {
            target.secondaryText(key.text)
            return
        }
        if (key.keyCode != 0) {
            pressed = pressed + key.keyCode
            target.secondaryKey(key.keyCode, true)
        }
    }

    fun up(key: Key) {
        // These kinds act wholly on down, so their release is ignored.
        if (key.page >= 0 || key.shiftKey || key.sticky || key.lock) return
        // Only keys this class sent down get an up. Text keys never enter pressed.
        if (key.keyCode != 0 && key.keyCode in pressed) {
            pressed -= key.keyCode
            target.secondaryKey(key.keyCode, false)
        }
        // This also runs after text keys, so one-shot shift covers exactly one key.
        if (shiftMode == 1) setShift(0) // one-shot shift ends with this key's release
    }

    /**
     * Key-up for everything held or stuck, and a second tap for each lock, so the host ends with
     * nothing active.
     */
    fun release() {
        (pressed + stuck).forEach { target.secondaryKey(it, false) }
        // tap each locked key again so no lock is left on
        locked.forEach {
            target.secondaryKey(it, true)
            target.secondaryKey(it, false)
        }
        pressed = emptySet()
        stuck = emptySet()
        locked = emptySet()
        if (shiftMode != 0) setShift(0)
    }
}
