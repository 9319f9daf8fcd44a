package io.pelnoria.swiff.ui.player

import android.view.KeyCharacterMap
import android.view.KeyEvent

/** Splits typed text into [TypedKey] entries: chars the virtual key map can stroke become key
 * strokes, the rest are collected into literal text runs. With `nav`, pad characters are sent
 * as their own key codes. */
object TypedKeys {
    // XStringToKeysym convention - ISO-Latin-1 maps 1:1, higher planes carry +0x01000000
    fun keysym(cp: Int): Int = if (cp <= 0xFF) cp else 0x01000000 or cp

    /**
     * Virtual keyboard map, loaded once; chars with no stroke on it become literal text.
     */
    val characterMap: KeyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)

    fun of(value: String, nav: Boolean = false): List<TypedKey> {
        val out = mutableListOf<TypedKey>()
        val run = StringBuilder()
        fun flushRun() {
            if (run.isNotEmpty()) { out += TypedKey.Literal(run.toString()); run.setLength(0) }
        }

        var i = 0
        while (i < value.length) {
            val chars = Character.toChars(value.codePointAt(i))
            // Advances by 2 for a surrogate pair, so each code point is read once.
            i += chars.size
            // with nav, pad characters become strokes of their own key codes
            val keypad = if (nav && chars.size == 1) KeypadKeyCodes[chars[0]] else null
            // A pad character becomes a down and an up of its key code, emitted after any pending
            // text.
            if (keypad != null) {
                flushRun()
                out += TypedKey.Stroke(keypad, true)
                out += TypedKey.Stroke(keypad, false)
                continue
            }
            // getEvents returns null when the map cannot type these chars. Otherwise its events
            // can include modifier presses around the key, and they stay in order.
            val events = characterMap.getEvents(chars)
            if (events == null) {
                // no stroke on the key map -> keep as literal text
                run.append(chars)
                continue
            }
            // Flush pending text first, so literal and stroke entries keep the input order.
            flushRun()
            for (event in events) out += TypedKey.Stroke(event.keyCode, event.action == KeyEvent.ACTION_DOWN)
        }
        // Emits any text left over at the end of the string.
        flushRun()
        return out
    }
}

/** Key codes stroked for pad characters when [TypedKeys.of] is called with `nav`. */
private val KeypadKeyCodes = mapOf(
    '*' to KeyEvent.KEYCODE_STAR,
    '#' to KeyEvent.KEYCODE_POUND,
    '+' to KeyEvent.KEYCODE_PLUS,
    '@' to KeyEvent.KEYCODE_AT,
)
