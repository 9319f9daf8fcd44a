/*
 * Builds the JavaScript that a web player backend evaluates: focus and kickstart calls, audio
 * capture toggling, and DOM keyboard events. keyEventScript combines jsKeyForCode, jsCodeForCode,
 * jsLegacyKeyCode and jsKeyLocation into one KeyboardEvent init object. literalKeyScript builds
 * one from a single code point with no key-code lookup. Each script built here either checks that
 * its window.swiff hook exists or falls back to window.dispatchEvent, so it still runs on a page
 * without the hooks. Other helpers load text assets and send synthetic Android key presses to a
 * View.
 */
package io.pelnoria.swiff.ui.player

import android.content.Context
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import io.pelnoria.swiff.data.remoteplay.AudioSink
import io.pelnoria.swiff.data.runtime.RuntimeRequestHandler
import io.pelnoria.swiff.data.runtime.SavedataBridge
import org.json.JSONObject

/**
 * A PlayerBackend whose player is a web page; the helpers below that take a backend reach the page
 * only through evaluateJavascript.
 */
interface WebPlayerBackend : PlayerBackend {
    val canGoBack: Boolean

    fun loadUrl(url: String)

    fun evaluateJavascript(script: String)

    fun goBack()

    fun setInputBridge(bridge: PlayerInputBridge)

    fun setSavedataBridge(bridge: SavedataBridge)

    val currentUrl: String?

    override fun setAudioSink(sink: AudioSink?) {
        // Hands the sink to the active runtime request handler, skipped when none is active, and
        // always tells the page whether to capture audio: a null sink sends false, any other sink
        // sends true.
        RuntimeRequestHandler.active?.audioSink = sink
        evaluateJavascript(
            "window.swiffCaptureAudio&&window.swiffCaptureAudio(${sink != null});",
        )
    }
}

/**
 * Reads the whole asset into memory and decodes it as UTF-8; a missing or unreadable asset yields
 * null instead of throwing.
 */
fun Context.asset(path: String): String? = runCatching {
    assets.open(path).use { it.readBytes().decodeToString() }
}.getOrNull()

/**
 * Builds JSON text with a stretch flag and an alignment string, which org.json quotes and escapes.
 */
fun focusOptions(stretch: Boolean, alignment: String): String =
    JSONObject().put("stretch", stretch).put("alignment", alignment).toString()

fun focusPlayer(backend: WebPlayerBackend) {
    backend.evaluateJavascript("window.swiffFocusPlayer && window.swiffFocusPlayer();")
}

fun kickstartPlayer(backend: WebPlayerBackend) {
    focusPlayer(backend)
    backend.evaluateJavascript("window.swiffKickstartPlayer && window.swiffKickstartPlayer();")
}

/** Sends a synthetic key press and release for [keyCode] to [view]. */
fun dispatchNavigationKey(view: View, keyCode: Int) {
    // Both events use one timestamp as down and event time, with no repeat, meta state, scan code
    // or flags; the result of the down dispatch is ignored, so the up is sent even if the down was
    // not handled.
    val now = SystemClock.uptimeMillis()
    view.dispatchKeyEvent(
        KeyEvent(
            now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0,
            KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD,
        )
    )
    view.dispatchKeyEvent(
        KeyEvent(
            now, now, KeyEvent.ACTION_UP, keyCode, 0, 0,
            KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD,
        )
    )
}

// The web player runs in the page's JS engine, so input is injected as DOM keyboard
// events. We build the legacy keyCode/which + string key + code + location.
fun keyEventScript(
    keyCode: Int,
    down: Boolean,
    shift: Boolean = false,
    control: Boolean = false,
    alt: Boolean = false,
    meta: Boolean = false,
): String {
    // Backslashes are escaped before quotes so that the backslash added for a quote is not
    // doubled; the backslash key thus becomes a single-quoted JS literal holding one backslash,
    // and the apostrophe key an escaped quote.
    val key = jsKeyForCode(keyCode, shift).replace("\\", "\\\\").replace("'", "\\'")
    val code = jsCodeForCode(keyCode)
    val type = if (down) "keydown" else "keyup"
    // An unmapped code gives empty key and code strings, location 0 and, through jsLegacyKeyCode's
    // fallback, the raw Android code as keyCode.
    val legacy = jsLegacyKeyCode(keyCode)
    val location = jsKeyLocation(keyCode)
    // The same props text feeds both branches, so the page hook and the fallback KeyboardEvent
    // receive identical fields.
    val props = "{key:'$key',code:'$code',keyCode:$legacy,which:$legacy,location:$location," +
        "shiftKey:$shift,ctrlKey:$control,altKey:$alt,metaKey:$meta," +
        "bubbles:true,cancelable:true}"
    return "window.swiffDispatchKeyboardEvent?window.swiffDispatchKeyboardEvent('$type',$props):" +
        "window.dispatchEvent(new KeyboardEvent('$type',$props));"
}

/** Inject one literal code point, independently of its Android virtual-key decomposition. */
fun literalKeyScript(value: String, down: Boolean): String {
    // Only backslash, quote, line feed and carriage return are escaped, backslash first, which
    // keeps those characters valid inside the single-quoted JS literal.
    val key = value.replace("\\", "\\\\").replace("'", "\\'")
        .replace("\n", "\\n").replace("\r", "\\r")
    // keyCode and which are the code point itself, not the legacy uppercase value: 'a' gives 97
    // where keyEventScript would send 65, and 'é' gives 233.
    val code = value.codePointAt(0)
    val type = if (down) "keydown" else "keyup"
    // code is empty and all modifiers are false, whatever produced the character.
    val props = "{key:'$key',code:'',keyCode:$code,which:$code,location:0," +
        "shiftKey:false,ctrlKey:false,altKey:false,metaKey:false," +
        "bubbles:true,cancelable:true}"
    return "window.swiffDispatchKeyboardEvent?window.swiffDispatchKeyboardEvent('$type',$props):" +
        "window.dispatchEvent(new KeyboardEvent('$type',$props));"
}

// browser `key` string for a KEYCODE_* value (shift-aware, e.g. Slash → '?'/'/').
fun jsKeyForCode(code: Int, shift: Boolean): String = when (code) {
    // Named keys come first; the else branch maps letters, both digit rows and F1 to F12 by offset
    // within each contiguous range, e.g. KEYCODE_C (A + 2) gives 'c', or 'C' with shift, and F5
    // gives "F5"; anything else gives an empty key.
    KeyEvent.KEYCODE_SPACE -> " "
    KeyEvent.KEYCODE_DPAD_UP -> "ArrowUp"
    KeyEvent.KEYCODE_DPAD_DOWN -> "ArrowDown"
    KeyEvent.KEYCODE_DPAD_LEFT -> "ArrowLeft"
    KeyEvent.KEYCODE_DPAD_RIGHT -> "ArrowRight"
    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> "Enter"
    KeyEvent.KEYCODE_ESCAPE -> "Escape"
    KeyEvent.KEYCODE_DEL -> "Backspace"
    KeyEvent.KEYCODE_FORWARD_DEL -> "Delete"
    KeyEvent.KEYCODE_TAB -> "Tab"
    KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT -> "Shift"
    KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT -> "Control"
    KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT -> "Alt"
    KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_META_RIGHT -> "Meta"
    KeyEvent.KEYCODE_CAPS_LOCK -> "CapsLock"
    KeyEvent.KEYCODE_BREAK -> "Pause"
    KeyEvent.KEYCODE_PAGE_UP -> "PageUp"
    KeyEvent.KEYCODE_PAGE_DOWN -> "PageDown"
    KeyEvent.KEYCODE_MOVE_HOME -> "Home"
    KeyEvent.KEYCODE_MOVE_END -> "End"
    KeyEvent.KEYCODE_INSERT -> "Insert"
    // Shifted punctuation follows the US layout, e.g. GRAVE gives '~' with shift.
    KeyEvent.KEYCODE_SEMICOLON -> if (shift) ":" else ";"
    KeyEvent.KEYCODE_EQUALS -> if (shift) "+" else "="
    KeyEvent.KEYCODE_COMMA -> if (shift) "<" else ","
    KeyEvent.KEYCODE_MINUS -> if (shift) "_" else "-"
    KeyEvent.KEYCODE_PERIOD -> if (shift) ">" else "."
    KeyEvent.KEYCODE_SLASH -> if (shift) "?" else "/"
    KeyEvent.KEYCODE_GRAVE -> if (shift) "~" else "`"
    KeyEvent.KEYCODE_LEFT_BRACKET -> if (shift) "{" else "["
    KeyEvent.KEYCODE_BACKSLASH -> if (shift) "|" else "\\"
    KeyEvent.KEYCODE_RIGHT_BRACKET -> if (shift) "}" else "]"
    KeyEvent.KEYCODE_APOSTROPHE -> if (shift) "\"" else "'"
    KeyEvent.KEYCODE_NUM_LOCK -> "NumLock"
    // Numpad operators and numpad digits ignore shift.
    KeyEvent.KEYCODE_NUMPAD_MULTIPLY -> "*"
    KeyEvent.KEYCODE_NUMPAD_ADD -> "+"
    KeyEvent.KEYCODE_NUMPAD_SUBTRACT -> "-"
    KeyEvent.KEYCODE_NUMPAD_DOT -> "."
    KeyEvent.KEYCODE_NUMPAD_DIVIDE -> "/"
    else -> when (code) {
        in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z ->
            (if (shift) 'A' + (code - KeyEvent.KEYCODE_A) else 'a' + (code - KeyEvent.KEYCODE_A)).toString()
        in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
            // The digit row indexes this string by offset from KEYCODE_0, so shift+2 gives '@' and
            // shift+0 gives ')'; the backslash only escapes Kotlin's $ template.
            if (shift) ")!@#\$%^&*("[code - KeyEvent.KEYCODE_0].toString()
            else (code - KeyEvent.KEYCODE_0 + '0'.code).toChar().toString()
        }
        in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 ->
            (code - KeyEvent.KEYCODE_NUMPAD_0 + '0'.code).toChar().toString()
        in KeyEvent.KEYCODE_F1..KeyEvent.KEYCODE_F12 ->
            "F${code - KeyEvent.KEYCODE_F1 + 1}"
        else -> ""
    }
}

// `code` (KeyboardEvent.code) for a KEYCODE_* value.
fun jsCodeForCode(code: Int): String = when (code) {
    // Names the physical key, so shift plays no part; the else branch works by offset like
    // jsKeyForCode, e.g. KEYCODE_0 + 3 gives Digit3 and KEYCODE_NUMPAD_0 + 3 gives Numpad3, and
    // unknown codes give an empty string.
    KeyEvent.KEYCODE_SPACE -> "Space"
    KeyEvent.KEYCODE_DPAD_UP -> "ArrowUp"
    KeyEvent.KEYCODE_DPAD_DOWN -> "ArrowDown"
    KeyEvent.KEYCODE_DPAD_LEFT -> "ArrowLeft"
    KeyEvent.KEYCODE_DPAD_RIGHT -> "ArrowRight"
    KeyEvent.KEYCODE_ENTER -> "Enter"
    // Unlike jsKeyForCode, which gives both "Enter", the numpad Enter has its own code here.
    KeyEvent.KEYCODE_NUMPAD_ENTER -> "NumpadEnter"
    KeyEvent.KEYCODE_ESCAPE -> "Escape"
    KeyEvent.KEYCODE_DEL -> "Backspace"
    KeyEvent.KEYCODE_FORWARD_DEL -> "Delete"
    KeyEvent.KEYCODE_TAB -> "Tab"
    KeyEvent.KEYCODE_SHIFT_LEFT -> "ShiftLeft"
    KeyEvent.KEYCODE_SHIFT_RIGHT -> "ShiftRight"
    KeyEvent.KEYCODE_CTRL_LEFT -> "ControlLeft"
    KeyEvent.KEYCODE_CTRL_RIGHT -> "ControlRight"
    KeyEvent.KEYCODE_ALT_LEFT -> "AltLeft"
    KeyEvent.KEYCODE_ALT_RIGHT -> "AltRight"
    KeyEvent.KEYCODE_META_LEFT -> "MetaLeft"
    KeyEvent.KEYCODE_META_RIGHT -> "MetaRight"
    KeyEvent.KEYCODE_CAPS_LOCK -> "CapsLock"
    KeyEvent.KEYCODE_BREAK -> "Pause"
    KeyEvent.KEYCODE_PAGE_UP -> "PageUp"
    KeyEvent.KEYCODE_PAGE_DOWN -> "PageDown"
    KeyEvent.KEYCODE_MOVE_HOME -> "Home"
    KeyEvent.KEYCODE_MOVE_END -> "End"
    KeyEvent.KEYCODE_INSERT -> "Insert"
    KeyEvent.KEYCODE_SEMICOLON -> "Semicolon"
    KeyEvent.KEYCODE_EQUALS -> "Equal"
    KeyEvent.KEYCODE_COMMA -> "Comma"
    KeyEvent.KEYCODE_MINUS -> "Minus"
    KeyEvent.KEYCODE_PERIOD -> "Period"
    KeyEvent.KEYCODE_SLASH -> "Slash"
    KeyEvent.KEYCODE_GRAVE -> "Backquote"
    KeyEvent.KEYCODE_LEFT_BRACKET -> "BracketLeft"
    KeyEvent.KEYCODE_BACKSLASH -> "Backslash"
    KeyEvent.KEYCODE_RIGHT_BRACKET -> "BracketRight"
    KeyEvent.KEYCODE_APOSTROPHE -> "Quote"
    KeyEvent.KEYCODE_NUM_LOCK -> "NumLock"
    KeyEvent.KEYCODE_NUMPAD_MULTIPLY -> "NumpadMultiply"
    KeyEvent.KEYCODE_NUMPAD_ADD -> "NumpadAdd"
    KeyEvent.KEYCODE_NUMPAD_SUBTRACT -> "NumpadSubtract"
    KeyEvent.KEYCODE_NUMPAD_DOT -> "NumpadDecimal"
    KeyEvent.KEYCODE_NUMPAD_DIVIDE -> "NumpadDivide"
    else -> when (code) {
        in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> "Key${(code - KeyEvent.KEYCODE_A + 'A'.code).toChar()}"
        in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> "Digit${(code - KeyEvent.KEYCODE_0 + '0'.code).toChar()}"
        in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> "Numpad${code - KeyEvent.KEYCODE_NUMPAD_0}"
        in KeyEvent.KEYCODE_F1..KeyEvent.KEYCODE_F12 -> "F${code - KeyEvent.KEYCODE_F1 + 1}"
        else -> ""
    }
}

// `location` (KeyboardEvent.DOM_KEY_LOCATION_*): 1 = left, 2 = right, 3 = numpad, 0 = standard.
fun jsKeyLocation(code: Int): Int = when (code) {
    KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_CTRL_LEFT,
    KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_META_LEFT,
    -> 1
    KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_CTRL_RIGHT,
    KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_META_RIGHT,
    -> 2
    // Numpad digits, matched by the range below, also report 3, while the main ENTER falls through
    // to 0.
    KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_NUMPAD_MULTIPLY,
    KeyEvent.KEYCODE_NUMPAD_ADD, KeyEvent.KEYCODE_NUMPAD_SUBTRACT,
    KeyEvent.KEYCODE_NUMPAD_DOT, KeyEvent.KEYCODE_NUMPAD_DIVIDE,
    -> 3
    in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> 3
    else -> 0
}

// legacy keyCode/which (uppercase-letter convention). Arrows/Enter have fixed values; A–Z
// are 65–90; digits 48–57; punctuation uses the `;=,-./\`[]'` layout.
fun jsLegacyKeyCode(code: Int): Int = when (code) {
    // Named keys come first; the else branch adds offsets, so numpad digits give 96 to 105 and F1
    // to F12 give 112 to 123 (F5 gives 116), and any other code passes through unchanged as its
    // Android value.
    KeyEvent.KEYCODE_DPAD_UP -> 38
    KeyEvent.KEYCODE_DPAD_DOWN -> 40
    KeyEvent.KEYCODE_DPAD_LEFT -> 37
    KeyEvent.KEYCODE_DPAD_RIGHT -> 39
    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> 13
    KeyEvent.KEYCODE_DEL -> 8
    KeyEvent.KEYCODE_TAB -> 9
    KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT -> 16
    KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT -> 17
    KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT -> 18
    KeyEvent.KEYCODE_BREAK -> 19
    KeyEvent.KEYCODE_CAPS_LOCK -> 20
    KeyEvent.KEYCODE_ESCAPE -> 27
    KeyEvent.KEYCODE_SPACE -> 32
    KeyEvent.KEYCODE_PAGE_UP -> 33
    KeyEvent.KEYCODE_PAGE_DOWN -> 34
    KeyEvent.KEYCODE_MOVE_END -> 35
    KeyEvent.KEYCODE_MOVE_HOME -> 36
    KeyEvent.KEYCODE_INSERT -> 45
    KeyEvent.KEYCODE_FORWARD_DEL -> 46
    KeyEvent.KEYCODE_META_LEFT -> 91
    KeyEvent.KEYCODE_META_RIGHT -> 92
    KeyEvent.KEYCODE_NUM_LOCK -> 144
    KeyEvent.KEYCODE_SEMICOLON -> 186
    KeyEvent.KEYCODE_EQUALS -> 187
    KeyEvent.KEYCODE_COMMA -> 188
    KeyEvent.KEYCODE_MINUS -> 189
    KeyEvent.KEYCODE_PERIOD -> 190
    KeyEvent.KEYCODE_SLASH -> 191
    KeyEvent.KEYCODE_GRAVE -> 192
    KeyEvent.KEYCODE_LEFT_BRACKET -> 219
    KeyEvent.KEYCODE_BACKSLASH -> 220
    KeyEvent.KEYCODE_RIGHT_BRACKET -> 221
    KeyEvent.KEYCODE_APOSTROPHE -> 222
    KeyEvent.KEYCODE_NUMPAD_MULTIPLY -> 106
    KeyEvent.KEYCODE_NUMPAD_ADD -> 107
    KeyEvent.KEYCODE_NUMPAD_SUBTRACT -> 109
    KeyEvent.KEYCODE_NUMPAD_DOT -> 110
    KeyEvent.KEYCODE_NUMPAD_DIVIDE -> 111
    else -> when (code) {
        in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> 65 + (code - KeyEvent.KEYCODE_A)
        in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> 48 + (code - KeyEvent.KEYCODE_0)
        in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> 96 + (code - KeyEvent.KEYCODE_NUMPAD_0)
        in KeyEvent.KEYCODE_F1..KeyEvent.KEYCODE_F12 -> 112 + (code - KeyEvent.KEYCODE_F1)
        else -> code
    }
}
