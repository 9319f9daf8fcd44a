/*
 * Titled group of gamepad buttons; preset targets default to an empty list.
 */
package io.pelnoria.swiff.ui.screens

data class GamepadCategory(
    val title: String,
    val buttons: List<GamepadButton>,
    val presetTargets: List<String> = emptyList(),
)
