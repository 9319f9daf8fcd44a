package io.pelnoria.swiff.ui.player

/**
 * Modifier state carried alongside key input.
 */
data class KeyModifiers(
    val shift: Boolean = false,
    val ctrl: Boolean = false,
    val alt: Boolean = false,
    val meta: Boolean = false
)
