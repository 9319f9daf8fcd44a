/*
 * Pulls a keyboard-backed gamepad layout out of a game page's HTML.
 * newgroundsOfficialGamepadLayoutJson finds a GamePadMapper constructor call and cuts out the
 * first bracketed array after it, counting brackets outside quoted strings.
 * newgroundsOfficialGamepadLayout parses that text as JSON and reads the first object in the
 * array. It turns each entry into a keyboard action through the two lookup tables. Entries missing
 * from either table are dropped, and no state is kept between calls.
 */
package io.pelnoria.swiff.data.newgrounds

import android.view.KeyEvent
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.InputAction
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Maps the short input keys of the layout object to the input names used as keys of the resulting
 * binding map; any other key is skipped.
 */
private val newgroundsGamepadInputs = mapOf(
    "LSL" to "left_stick_left",
    "LSR" to "left_stick_right",
    "LSU" to "left_stick_up",
    "LSD" to "left_stick_down",
    "RSL" to "right_stick_left",
    "RSR" to "right_stick_right",
    "RSU" to "right_stick_up",
    "RSD" to "right_stick_down",
    "DL" to "dpad_left",
    "DR" to "dpad_right",
    "DU" to "dpad_up",
    "DD" to "dpad_down",
    "BD" to "button_a",
    "BR" to "button_b",
    "BL" to "button_x",
    "BU" to "button_y",
    "START" to "button_start",
    "SELECT" to "button_select",
    "L1" to "button_l1",
    "R1" to "button_r1",
    "L2" to "button_l2",
    "R2" to "button_r2",
    "L3" to "button_l3",
    "R3" to "button_r3",
)

/**
 * Translates browser-style key names to Android KeyEvent codes; a binding whose key name is absent
 * here is dropped.
 */
private val newgroundsKeyboardCodes: Map<String, Int> = buildMap {
    put("ArrowUp", KeyEvent.KEYCODE_DPAD_UP)
    put("ArrowDown", KeyEvent.KEYCODE_DPAD_DOWN)
    put("ArrowLeft", KeyEvent.KEYCODE_DPAD_LEFT)
    put("ArrowRight", KeyEvent.KEYCODE_DPAD_RIGHT)
    put("Backspace", KeyEvent.KEYCODE_DEL)
    put("Tab", KeyEvent.KEYCODE_TAB)
    put("Enter", KeyEvent.KEYCODE_ENTER)
    put("ShiftLeft", KeyEvent.KEYCODE_SHIFT_LEFT)
    put("ShiftRight", KeyEvent.KEYCODE_SHIFT_RIGHT)
    put("ControlLeft", KeyEvent.KEYCODE_CTRL_LEFT)
    put("ControlRight", KeyEvent.KEYCODE_CTRL_RIGHT)
    put("AltLeft", KeyEvent.KEYCODE_ALT_LEFT)
    put("AltRight", KeyEvent.KEYCODE_ALT_RIGHT)
    put("Pause", KeyEvent.KEYCODE_BREAK)
    put("CapsLock", KeyEvent.KEYCODE_CAPS_LOCK)
    put("Escape", KeyEvent.KEYCODE_ESCAPE)
    put("PageUp", KeyEvent.KEYCODE_PAGE_UP)
    put("PageDown", KeyEvent.KEYCODE_PAGE_DOWN)
    put("End", KeyEvent.KEYCODE_MOVE_END)
    put("Home", KeyEvent.KEYCODE_MOVE_HOME)
    put("Insert", KeyEvent.KEYCODE_INSERT)
    put("Delete", KeyEvent.KEYCODE_FORWARD_DEL)
    put("MetaLeft", KeyEvent.KEYCODE_META_LEFT)
    put("MetaRight", KeyEvent.KEYCODE_META_RIGHT)
    put("Space", KeyEvent.KEYCODE_SPACE)
    put("Semicolon", KeyEvent.KEYCODE_SEMICOLON)
    put("Equal", KeyEvent.KEYCODE_EQUALS)
    put("Comma", KeyEvent.KEYCODE_COMMA)
    put("Minus", KeyEvent.KEYCODE_MINUS)
    put("Period", KeyEvent.KEYCODE_PERIOD)
    put("Slash", KeyEvent.KEYCODE_SLASH)
    put("Backquote", KeyEvent.KEYCODE_GRAVE)
    put("BracketLeft", KeyEvent.KEYCODE_LEFT_BRACKET)
    put("Backslash", KeyEvent.KEYCODE_BACKSLASH)
    put("BracketRight", KeyEvent.KEYCODE_RIGHT_BRACKET)
    put("Quote", KeyEvent.KEYCODE_APOSTROPHE)
    put("NumLock", KeyEvent.KEYCODE_NUM_LOCK)
    put("NumpadMultiply", KeyEvent.KEYCODE_NUMPAD_MULTIPLY)
    put("NumpadAdd", KeyEvent.KEYCODE_NUMPAD_ADD)
    put("NumpadSubtract", KeyEvent.KEYCODE_NUMPAD_SUBTRACT)
    put("NumpadDecimal", KeyEvent.KEYCODE_NUMPAD_DOT)
    put("NumpadDivide", KeyEvent.KEYCODE_NUMPAD_DIVIDE)
    put("NumpadEnter", KeyEvent.KEYCODE_NUMPAD_ENTER)

    // Relies on consecutive Android digit keycodes, so "Digit3" becomes KEYCODE_0 + 3 and
    // "Numpad3" becomes KEYCODE_NUMPAD_0 + 3.
    for (digit in 0..9) {
        put("Digit$digit", KeyEvent.KEYCODE_0 + digit)
        put("Numpad$digit", KeyEvent.KEYCODE_NUMPAD_0 + digit)
    }

    for (char in 'A'..'Z') {
        // "KeyC" becomes KEYCODE_A + 2.
        put("Key$char", KeyEvent.KEYCODE_A + (char - 'A'))
    }

    for (function in 1..12) {
        // "F1" maps to KEYCODE_F1 itself and "F12" to KEYCODE_F1 + 11.
        put("F$function", KeyEvent.KEYCODE_F1 - 1 + function)
    }
}

/**
 * The string places gameId before jamId, the reverse of the parameter order.
 */
fun newgroundsOfficialGamepadLayoutId(jamId: String, gameId: String): String =
    "newgrounds:$gameId:$jamId:gamepad"

/**
 * Returns null when no array is found, the JSON fails to parse, the first element is not an
 * object, or no entry yields a binding.
 */
fun newgroundsOfficialGamepadLayout(iframeHtml: String): GamepadLayoutData? {
    val layoutJson = newgroundsOfficialGamepadLayoutJson(iframeHtml)
    if (layoutJson.isBlank()) return null
    // Malformed JSON or a wrongly shaped first element becomes null here instead of throwing.
    val configurations = runCatching {
        Json.parseToJsonElement(layoutJson).jsonArray.firstOrNull()?.jsonObject
    }.getOrNull() ?: return null

    val parsedBindings = configurations.mapNotNull { (abbreviation, definition) ->
        val input = newgroundsGamepadInputs[abbreviation] ?: return@mapNotNull null
        val bindingJson = definition as? JsonObject ?: return@mapNotNull null
        // A missing or non-primitive "key" becomes "", which the table lacks, so the entry is
        // dropped.
        val keyCode = (bindingJson["key"] as? JsonPrimitive)?.content ?: ""
        val androidKeyCode = newgroundsKeyboardCodes[keyCode] ?: return@mapNotNull null
        // A blank label falls back to one derived from the key name, e.g. "KeyA" gives "A".
        val label = (bindingJson["label"] as? JsonPrimitive)?.content
            ?.trim()
            ?.takeIf(String::isNotBlank)
            ?: keyCode.newgroundsKeyLabel()

        // The action id is the key name with a "KEY_" prefix, e.g. "KEY_Space".
        input to InputAction.Keyboard(
            id = "KEY_${keyCode}",
            label = label,
            keyCode = androidKeyCode,
        )
    }.toMap()

    return GamepadLayoutData(parsedBindings).takeIf { parsedBindings.isNotEmpty() }
}

fun newgroundsOfficialGamepadLayoutJson(iframeHtml: String): String {
    // "new" and whitespace before the parenthesis are optional; only the first match is used.
    val constructor = Regex("(?:new\\s+)?NgRuffleTools\\.GamePadMapper\\s*\\(")
        .find(iframeHtml) ?: return ""
    // Searches from just past the opening parenthesis.
    val arrayStart = iframeHtml.indexOf('[', startIndex = constructor.range.last + 1)
    if (arrayStart < 0) return ""

    var depth = 0
    var stringQuote: Char? = null
    var escaped = false

    for (index in arrayStart until iframeHtml.length) {
        val character = iframeHtml[index]

        // Inside a quoted string, brackets are ignored and a backslash skips the next character,
        // so \" does not close the string.
        if (stringQuote != null) {
            if (escaped) {
                escaped = false
            } else if (character == '\\') {
                escaped = true
            } else if (character == stringQuote) {
                stringQuote = null
            }
            continue
        }

        if (character == '"' || character == '\'') {
            stringQuote = character
            continue
        }

        if (character == '[') {
            depth += 1
        } else if (character == ']' && --depth == 0) {
            return iframeHtml.substring(arrayStart, index + 1)
        }
    }

    // An unclosed array or string gives "".
    return ""
}

/**
 * "Digit5" gives "5", "Numpad5" gives "Numpad 5", "ArrowUp" gives "Up", and "ShiftLeft" gives
 * "Shift Left".
 */
private fun String.newgroundsKeyLabel(): String = when {
    startsWith("Key") -> removePrefix("Key")
    startsWith("Digit") -> removePrefix("Digit")
    startsWith("Numpad") -> "Numpad ${removePrefix("Numpad")}"
    startsWith("Arrow") -> removePrefix("Arrow")
    this == "Backspace" -> "Back"
    else -> replace("Left", " Left").replace("Right", " Right")
}
