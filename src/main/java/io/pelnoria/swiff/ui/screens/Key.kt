/*
 * Describes one on-screen keyboard key: its label, width weight, key code or text, and its shift,
 * sticky, lock and page behaviour.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class Key(
    val label: String,
    val weight: Float = 1f,
    val keyCode: Int = 0,
    val text: String = "",
    val shiftLabel: String = "",
    val sticky: Boolean = false,
    val lock: Boolean = false,
    val shiftKey: Boolean = false,
    val page: Int = -1,
    val accent: Boolean = false,
    val icon: ImageVector? = null,
)
