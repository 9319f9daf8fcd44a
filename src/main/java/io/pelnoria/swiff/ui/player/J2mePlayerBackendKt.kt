@file:JvmName("J2mePlayerBackendKt")

package io.pelnoria.swiff.ui.player

import android.view.KeyEvent

/**
 * Host keys remapped to the phone keys MIDlets expect: numpad digits to digits, Q/W to the soft keys, E/R to star and
 * pound, numpad Enter to Enter; unmapped keys pass through unchanged.
 */
private val MidpKeyCodes = mapOf(
    KeyEvent.KEYCODE_NUMPAD_7 to KeyEvent.KEYCODE_1,
    KeyEvent.KEYCODE_NUMPAD_8 to KeyEvent.KEYCODE_2,
    KeyEvent.KEYCODE_NUMPAD_9 to KeyEvent.KEYCODE_3,
    KeyEvent.KEYCODE_NUMPAD_4 to KeyEvent.KEYCODE_4,
    KeyEvent.KEYCODE_NUMPAD_5 to KeyEvent.KEYCODE_5,
    KeyEvent.KEYCODE_NUMPAD_6 to KeyEvent.KEYCODE_6,
    KeyEvent.KEYCODE_NUMPAD_1 to KeyEvent.KEYCODE_7,
    KeyEvent.KEYCODE_NUMPAD_2 to KeyEvent.KEYCODE_8,
    KeyEvent.KEYCODE_NUMPAD_3 to KeyEvent.KEYCODE_9,
    KeyEvent.KEYCODE_NUMPAD_0 to KeyEvent.KEYCODE_0,
    KeyEvent.KEYCODE_Q to KeyEvent.KEYCODE_SOFT_LEFT,
    KeyEvent.KEYCODE_W to KeyEvent.KEYCODE_SOFT_RIGHT,
    KeyEvent.KEYCODE_E to KeyEvent.KEYCODE_STAR,
    KeyEvent.KEYCODE_R to KeyEvent.KEYCODE_POUND,
    KeyEvent.KEYCODE_NUMPAD_ENTER to KeyEvent.KEYCODE_ENTER
)

/**
 * Keys missing from the map come back unchanged, which is how dispatchKeyEvent tells whether to
 * rewrite an event. Numpad rows are flipped, e.g. NUMPAD_7 gives 1 and NUMPAD_1 gives 7.
 */
fun midpKeyCode(androidKeyCode: Int): Int = MidpKeyCodes[androidKeyCode] ?: androidKeyCode
