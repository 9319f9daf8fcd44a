/*
 * Pairs an accent id with its color; visible only within this file.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.ui.graphics.Color

private data class AccentOption(
    val id: String,
    val color: Color,
)
