package io.pelnoria.swiff.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A single selectable option in a dialog list.
 *
 * @property id Identifier for this option.
 * @property label Display text.
 * @property description Optional secondary text. May be empty.
 * @property enabled Whether the option can be selected.
 * @property icon Optional composable icon content.
 * @property trailing Optional composable trailing content, given a [Modifier].
 * @property trailingFocusable Whether the trailing content takes part in focus traversal.
 */
data class DialogOption(
    val id: String,
    val label: String,
    val description: String = "",
    val enabled: Boolean = true,
    val icon: (@Composable () -> Unit)? = null,
    val trailing: (@Composable (Modifier) -> Unit)? = null,
    val trailingFocusable: Boolean = false,
)
