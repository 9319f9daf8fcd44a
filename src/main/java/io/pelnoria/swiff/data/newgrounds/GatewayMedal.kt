/*
 * Holds one medal's details and unlock state; every field except id defaults to empty, zero or
 * false.
 */
package io.pelnoria.swiff.data.newgrounds

data class GatewayMedal(
    val id: String,
    val name: String = "",
    val description: String = "",
    val iconUrl: String = "",
    val value: Int = 0,
    val difficulty: Int = 0,
    val secret: Boolean = false,
    val unlocked: Boolean = false,
)
