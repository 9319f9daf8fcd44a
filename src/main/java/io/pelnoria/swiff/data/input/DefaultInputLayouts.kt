/*
 * Builds the built-in input layouts: on-screen layouts as lists of elements placed by screen
 * fractions, and gamepad layouts as maps from control names to actions. Scratch variants and
 * TV-remote bindings start from a default layout and copy it, swapping entries by element id or
 * binding key. Those ids ("default_pause", "default_c" and so on) and keys must therefore stay
 * matched with the base builders, or the variants quietly change nothing. Keyboard actions all go
 * through keyAction.
 */
package io.pelnoria.swiff.data.input

import android.view.KeyEvent

const val DEFAULT_ON_SCREEN_LAYOUT_ID = "default_on_screen"
const val DEFAULT_GAMEPAD_LAYOUT_ID = "default_gamepad"

/**
 * A reserved id that isDefaultInputLayout does not count as a default.
 */
const val NONE_INPUT_LAYOUT_ID = "__none_input_layout__"

const val DEFAULT_INPUT_LAYOUT_NAME = "Default"

/**
 * Only the two default layout ids match. Any other id, including NONE_INPUT_LAYOUT_ID, returns
 * false.
 */
fun isDefaultInputLayout(id: String): Boolean =
    id == DEFAULT_ON_SCREEN_LAYOUT_ID || id == DEFAULT_GAMEPAD_LAYOUT_ID

/**
 * The x and y values are fractions of screen width and height. The element ids here are looked up
 * by withDefaultFaceButtonSpacing and defaultScratchOnScreenLayoutData.
 */
fun defaultOnScreenLayoutData() = OnScreenLayoutData(
    listOf(
        OnScreenElement(
            id = "default_stick",
            type = ElementType.Stick.value,
            x = 0.16f,
            y = 0.66f,
            size = 0.26f,
            color = 0xFFFFFFFF,
            up = keyAction("KEY_UP", "Up", KeyEvent.KEYCODE_DPAD_UP),
            down = keyAction("KEY_DOWN", "Down", KeyEvent.KEYCODE_DPAD_DOWN),
            left = keyAction("KEY_LEFT", "Left", KeyEvent.KEYCODE_DPAD_LEFT),
            right = keyAction("KEY_RIGHT", "Right", KeyEvent.KEYCODE_DPAD_RIGHT),
        ),
        OnScreenElement("default_space", x = 0.82f, y = 0.81f, size = 0.12f, color = 0xFFFFFFFF, label = "Space", action = keyAction("KEY_SPACE", "Space", KeyEvent.KEYCODE_SPACE)),
        OnScreenElement("default_z", x = 0.89f, y = 0.67f, size = 0.11f, color = 0xFFFFFFFF, label = "Z", action = keyAction("KEY_Z", "Z", KeyEvent.KEYCODE_Z)),
        OnScreenElement("default_x", x = 0.75f, y = 0.67f, size = 0.11f, color = 0xFFFFFFFF, label = "X", action = keyAction("KEY_X", "X", KeyEvent.KEYCODE_X)),
        OnScreenElement("default_c", x = 0.82f, y = 0.53f, size = 0.11f, color = 0xFFFFFFFF, label = "C", action = keyAction("KEY_C", "C", KeyEvent.KEYCODE_C)),
        OnScreenElement(
            id = "default_mouse_type",
            shape = ElementShape.Rectangle.value,
            x = 0.5f,
            y = 0.1f,
            size = 0.1f,
            color = 0xFFFFFFFF,
            label = "Mouse",
            action = InputAction.App("APP_CYCLE_MOUSE_TYPE", "Change mouse type", "cycle_mouse_type"),
        ),
        OnScreenElement("default_pause", shape = ElementShape.Rectangle.value, x = 0.5f, y = 0.88f, size = 0.1f, color = 0xFFFFFFFF, label = "Esc", action = keyAction("KEY_ESC", "Escape", KeyEvent.KEYCODE_ESCAPE)),
    ),
)

// Arranges the default face buttons in a diamond with equal spacing for the given screen size.
fun OnScreenLayoutData.withDefaultFaceButtonSpacing(width: Int, height: Int): OnScreenLayoutData {
    // Zero or negative sizes return the layout unchanged, so the divisions below never divide by
    // zero.
    if (width <= 0 || height <= 0) return this
    val buttonX = 0.80f * width
    val buttonY = 0.68f * height
    // Spacing comes from the shorter side, so the diamond is even in pixels on both axes. At
    // 1920x1080, spacing is 151.2 px, so C lands at y 0.54, X at x 0.72125, Z at x 0.87875 and
    // Space at y 0.82.
    val spacing = minOf(width, height) * 0.14f
    val positions = mapOf(
        "default_c" to Pair(buttonX / width, (buttonY - spacing) / height),
        "default_x" to Pair((buttonX - spacing) / width, buttonY / height),
        "default_z" to Pair((buttonX + spacing) / width, buttonY / height),
        "default_space" to Pair(buttonX / width, (buttonY + spacing) / height),
    )
    // Only x and y of the four face buttons change. Size, colour and every other element are kept
    // as they were.
    return copy(
        elements = elements.map { element ->
            positions[element.id]?.let { (x, y) -> element.copy(x = x, y = y) } ?: element
        },
    )
}

/**
 * The left stick and dpad both send arrow keys, and the right stick moves the cursor. Note that L2
 * is right click and R2 is left click.
 */
fun defaultGamepadLayoutData() = GamepadLayoutData(
    mapOf(
        "left_stick_up" to keyAction("KEY_UP", "Up", KeyEvent.KEYCODE_DPAD_UP),
        "left_stick_down" to keyAction("KEY_DOWN", "Down", KeyEvent.KEYCODE_DPAD_DOWN),
        "left_stick_left" to keyAction("KEY_LEFT", "Left", KeyEvent.KEYCODE_DPAD_LEFT),
        "left_stick_right" to keyAction("KEY_RIGHT", "Right", KeyEvent.KEYCODE_DPAD_RIGHT),
        "dpad_up" to keyAction("KEY_UP", "Up", KeyEvent.KEYCODE_DPAD_UP),
        "dpad_down" to keyAction("KEY_DOWN", "Down", KeyEvent.KEYCODE_DPAD_DOWN),
        "dpad_left" to keyAction("KEY_LEFT", "Left", KeyEvent.KEYCODE_DPAD_LEFT),
        "dpad_right" to keyAction("KEY_RIGHT", "Right", KeyEvent.KEYCODE_DPAD_RIGHT),
        "button_a" to keyAction("KEY_SPACE", "Space", KeyEvent.KEYCODE_SPACE),
        "button_b" to keyAction("KEY_Z", "Z", KeyEvent.KEYCODE_Z),
        "button_x" to keyAction("KEY_X", "X", KeyEvent.KEYCODE_X),
        "button_y" to keyAction("KEY_C", "C", KeyEvent.KEYCODE_C),
        "button_start" to keyAction("KEY_ESC", "Escape", KeyEvent.KEYCODE_ESCAPE),
        "button_select" to keyAction("KEY_P", "P", KeyEvent.KEYCODE_P),
        "right_stick_up" to InputAction.Mouse("MOUSE_MOVE_UP", "Move cursor up", "move_up"),
        "right_stick_down" to InputAction.Mouse("MOUSE_MOVE_DOWN", "Move cursor down", "move_down"),
        "right_stick_left" to InputAction.Mouse("MOUSE_MOVE_LEFT", "Move cursor left", "move_left"),
        "right_stick_right" to InputAction.Mouse("MOUSE_MOVE_RIGHT", "Move cursor right", "move_right"),
        "button_l2" to InputAction.Mouse("MOUSE_RIGHT", "Right click", "right"),
        "button_r2" to InputAction.Mouse("MOUSE_LEFT", "Left click", "left"),
    ),
)

/**
 * In the map sum, right-hand entries win. The dpad switches from arrow keys to cursor movement,
 * button_ok is added as left click, and all other bindings stay.
 */
fun GamepadLayoutData.withTvRemoteBindings() = copy(
    bindings = bindings + mapOf(
        "dpad_up" to InputAction.Mouse("MOUSE_MOVE_UP", "Move cursor up", "move_up"),
        "dpad_down" to InputAction.Mouse("MOUSE_MOVE_DOWN", "Move cursor down", "move_down"),
        "dpad_left" to InputAction.Mouse("MOUSE_MOVE_LEFT", "Move cursor left", "move_left"),
        "dpad_right" to InputAction.Mouse("MOUSE_MOVE_RIGHT", "Move cursor right", "move_right"),
        "button_ok" to InputAction.Mouse("MOUSE_LEFT", "Left click", "left"),
    ),
)

/**
 * Builds a fresh five-binding map rather than extending a default, so no stick or other buttons
 * are bound.
 */
fun j2meTvRemoteGamepadLayoutData() = GamepadLayoutData(
    mapOf(
        "dpad_up" to J2ME_UP,
        "dpad_down" to J2ME_DOWN,
        "dpad_left" to J2ME_LEFT,
        "dpad_right" to J2ME_RIGHT,
        "button_ok" to J2ME_FIRE,
    ),
)

/**
 * Only the "default_pause" element is replaced. It keeps its position, shape and size, but its
 * label is cleared, its icon becomes "flag" and its action becomes SCRATCH_GREEN_FLAG.
 */
fun defaultScratchOnScreenLayoutData() = defaultOnScreenLayoutData().let { layout ->
    layout.copy(
        elements = layout.elements.map { element ->
            if (element.id == "default_pause") {
                element.copy(label = "", icon = "flag", action = SCRATCH_GREEN_FLAG)
            } else {
                element
            }
        },
    )
}

/**
 * Overrides button_start, so Escape is replaced by the green flag and all other bindings stay.
 */
fun defaultScratchGamepadLayoutData() = defaultGamepadLayoutData().let { layout ->
    layout.copy(bindings = layout.bindings + ("button_start" to SCRATCH_GREEN_FLAG))
}

/**
 * The soft keys and fire sit in one row at y 0.70, with fire slightly larger. Each button's label
 * is taken from its action's own label.
 */
fun defaultJ2meOnScreenLayoutData() = OnScreenLayoutData(
    listOf(
        OnScreenElement(
            id = "default_j2me_dpad",
            type = ElementType.DPad.value,
            x = 0.16f,
            y = 0.7f,
            size = 0.30f,
            color = 0xFFFFFFFF,
            up = J2ME_UP,
            down = J2ME_DOWN,
            left = J2ME_LEFT,
            right = J2ME_RIGHT,
        ),
        OnScreenElement("default_j2me_soft_left", x = 0.71f, y = 0.70f, size = 0.11f, color = 0xFFFFFFFF, label = J2ME_SOFT_LEFT.label, action = J2ME_SOFT_LEFT),
        OnScreenElement("default_j2me_fire", x = 0.82f, y = 0.70f, size = 0.13f, color = 0xFFFFFFFF, label = J2ME_FIRE.label, action = J2ME_FIRE),
        OnScreenElement("default_j2me_soft_right", x = 0.93f, y = 0.70f, size = 0.11f, color = 0xFFFFFFFF, label = J2ME_SOFT_RIGHT.label, action = J2ME_SOFT_RIGHT),
    ),
)

/**
 * Shoulders map to the soft keys, triggers to dial and cancel-call, and A to fire. The right stick
 * and the other face buttons are left unbound.
 */
fun defaultJ2meGamepadLayoutData() = GamepadLayoutData(
    mapOf(
        "left_stick_up" to J2ME_UP,
        "left_stick_down" to J2ME_DOWN,
        "left_stick_left" to J2ME_LEFT,
        "left_stick_right" to J2ME_RIGHT,
        "dpad_up" to J2ME_UP,
        "dpad_down" to J2ME_DOWN,
        "dpad_left" to J2ME_LEFT,
        "dpad_right" to J2ME_RIGHT,
        "button_l1" to J2ME_SOFT_LEFT,
        "button_r1" to J2ME_SOFT_RIGHT,
        "button_l2" to J2ME_DIAL,
        "button_r2" to J2ME_CANCEL_CALL,
        "button_a" to J2ME_FIRE,
    ),
)

private fun keyAction(key: String, label: String, keycode: Int) =
    InputAction.Keyboard(key, label, keycode)
