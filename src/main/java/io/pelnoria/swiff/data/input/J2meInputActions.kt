/*
 * Declares the J2ME keypad as input actions, each with an id, a label and a code, except the menu
 * key, which fires an app action. j2meKeypadActions lists them in a fixed order, and
 * supportsAction accepts only those ids as keyboard actions on J2ME.
 */
package io.pelnoria.swiff.data.input

/** The app action that opens the MIDlet menu. */
const val J2ME_MENU_APP_ACTION: String = "midlet_menu"

/**
 * These four ids lack the J2ME_ prefix, so supportsAction also keeps them on other platforms.
 */
val J2ME_UP = InputAction.Keyboard("KEY_UP", "Up", 19)
val J2ME_DOWN = InputAction.Keyboard("KEY_DOWN", "Down", 20)
val J2ME_LEFT = InputAction.Keyboard("KEY_LEFT", "Left", 21)
val J2ME_RIGHT = InputAction.Keyboard("KEY_RIGHT", "Right", 22)
val J2ME_FIRE = InputAction.Keyboard("J2ME_FIRE", "OK", 66)
val J2ME_SOFT_LEFT = InputAction.Keyboard("J2ME_SOFT_LEFT", "L", 1)
val J2ME_SOFT_RIGHT = InputAction.Keyboard("J2ME_SOFT_RIGHT", "R", 2)
val J2ME_DIAL = InputAction.Keyboard("J2ME_DIAL", "Dial", 5)
val J2ME_CANCEL_CALL = InputAction.Keyboard("J2ME_CANCEL_CALL", "Cancel call", 6)
val J2ME_GAME_A = InputAction.Keyboard("J2ME_GAME_A", "A", 188)
val J2ME_GAME_B = InputAction.Keyboard("J2ME_GAME_B", "B", 189)
/**
 * supportsAction allows this action only on J2ME, because its app action is J2ME_MENU_APP_ACTION.
 */
val J2ME_MENU = InputAction.App("J2ME_MENU", "M", J2ME_MENU_APP_ACTION)
val J2ME_STAR = InputAction.Keyboard("J2ME_STAR", "*", 17)
val J2ME_POUND = InputAction.Keyboard("J2ME_POUND", "#", 18)

/**
 * For example, value 3 gives id J2ME_3, label 3 and code 10.
 */
fun j2meDigit(value: Int): InputAction.Keyboard =
    InputAction.Keyboard("J2ME_$value", value.toString(), 7 + value)

/** Every key of the J2ME keypad: the named keys, then the digits 0 to 9. */
fun j2meKeypadActions(): List<InputAction> = listOf(
    J2ME_UP,
    J2ME_DOWN,
    J2ME_LEFT,
    J2ME_RIGHT,
    J2ME_FIRE,
    J2ME_SOFT_LEFT,
    J2ME_SOFT_RIGHT,
    J2ME_DIAL,
    J2ME_CANCEL_CALL,
    J2ME_GAME_A,
    J2ME_GAME_B,
    J2ME_MENU,
    J2ME_STAR,
    J2ME_POUND
) + (0..9).map(::j2meDigit)
