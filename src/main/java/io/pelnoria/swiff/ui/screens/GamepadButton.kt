/*
 * Immutable pairing of a gamepad button identifier with its display label.
 */
package io.pelnoria.swiff.ui.screens

data class GamepadButton(
    val id: String,
    val label: String,
)
