/*
 * Describes one gamepad button combo, stored in GamepadLayoutData's hotkey list.
 */
package io.pelnoria.swiff.data.input

import kotlinx.serialization.Serializable

@Serializable
data class GamepadHotkey(
    val id: String,
    val buttons: List<Int>,
    val label: String,
)
