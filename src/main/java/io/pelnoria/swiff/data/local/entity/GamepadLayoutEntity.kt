/*
 * Holds one stored gamepad layout, with all its bindings kept as a single serialized string.
 */
package io.pelnoria.swiff.data.local.entity

/**
 * The last four fields have defaults, so callers may pass only the first five.
 */
data class GamepadLayoutEntity(
    val id: String,
    val name: String,
    val bindingsJson: String,
    val createdAt: Long,
    val updatedAt: Long,
    val origin: String = "user",
    val originGameId: String = "",
    val syncEnabled: Boolean = false,
    val gameId: String = ""
)
