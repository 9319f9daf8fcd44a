package io.pelnoria.swiff.data.input

import kotlinx.serialization.Serializable

/**
 * Top-level container for a full gamepad layout.
 */
@Serializable
data class GamepadLayoutData(
    // Button-to-action bindings (keys are button name strings)
    val bindings: Map<String, InputAction> = emptyMap(),
    // Compound button combo actions
    val hotkeys: List<GamepadHotkey> = emptyList(),
)
